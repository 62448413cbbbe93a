// Stand-in for GeYan one-key login's GyConfig (com.g.gysdk): the init options and their builder.
package com.g.gysdk;

import android.content.Context;

public class GyConfig {
    final Context context;
    final String channel;
    final boolean debug;
    final GyCallBack callBack;

    private GyConfig(Builder b) {
        context = b.context;
        channel = b.channel;
        debug = b.debug;
        callBack = b.callBack;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private String channel;
        private boolean debug;
        private GyCallBack callBack;

        Builder(Context context) {
            this.context = context == null ? null : context.getApplicationContext();
        }

        /**
         * In this stub preLoginUseCache and eLoginDebug ignore their argument, while the real
         * GeYan builder applies both settings.
         */
        public Builder preLoginUseCache(boolean useCache) { return this; }
        public Builder debug(boolean debug) { this.debug = debug; return this; }
        public Builder eLoginDebug(boolean debug) { return this; }
        public Builder channel(String channel) { this.channel = channel; return this; }
        public Builder callBack(GyCallBack callBack) { this.callBack = callBack; return this; }

        public GyConfig build() {
            return new GyConfig(this);
        }
    }
}
