// Stand-in for TUIKit's com.tencent.qcloud.tuikit.tuichat.config.TUIChatConfigs: the chat settings the app reads.
package com.tencent.qcloud.tuikit.tuichat.config;

public class TUIChatConfigs {
    private static final TUIChatConfigs sConfigs = new TUIChatConfigs();
    private final GeneralConfig generalConfig = new GeneralConfig();

    public static TUIChatConfigs getConfigs() {
        return sConfigs;
    }

    public GeneralConfig getGeneralConfig() {
        return generalConfig;
    }

    public static class GeneralConfig {
        private int audioRecordMaxTime = 60;

        /** Seconds; AudioPlayer stops a recording after this long. */
        public int getAudioRecordMaxTime() {
            return audioRecordMaxTime;
        }

        public void setAudioRecordMaxTime(int seconds) {
            audioRecordMaxTime = seconds;
        }
    }
}
