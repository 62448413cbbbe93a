/*
 * Maps each of the three bottle content extra kinds to a fixed type-name string through an
 * abstract method that every constant overrides.
 */
package com.nortatra.xidi.entity.wine

enum class BottleExtraType {
    PHOTO {
        override fun typeName(): String {
            return "BottleContentExtraTypeImage"
        }
    },
    VOICE {
        override fun typeName(): String {
            return "BottleContentExtraTypeVoice"
        }
    },
    VIDEO {
        override fun typeName(): String {
            return "BottleContentExtraTypeVideo"
        }
    };

    abstract fun typeName(): String
}
