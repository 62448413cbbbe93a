/*
 * Maps each of the four bottle game kinds to a fixed string; typeName() differs from the
 * constant's name, so SHELL yields sell_photos.
 */
package com.nortatra.xidi.entity.wine

enum class BottleGameType {
    SHELL {
        override fun typeName(): String {
            return "sell_photos"
        }
    },
    EXCHANGE_PHOTO {
        override fun typeName(): String {
            return "pic_game"
        }
    },
    EXCHANGE_VOICE {
        override fun typeName(): String {
            return "voice_game"
        }
    },
    EXCHANGE_SECRET {
        override fun typeName(): String {
            return "secret_game"
        }
    };

    abstract fun typeName(): String
}
