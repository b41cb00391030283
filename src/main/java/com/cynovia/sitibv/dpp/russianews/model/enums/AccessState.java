package com.cynovia.sitibv.dpp.russianews.model.enums;

public enum AccessState {

    /**
     * Indicates an EntityType is free and accessible.
     */
    FREE, 
    
    /**
     * Indicates an EntityType is metered.
     */
    METERED, 
    
    /**
     * Indicates an EntityType is protected.
     */
    PROTECTED;

    /**
     * Case-insensitive match on the three names. Null or any other text returns null instead of
     * throwing as valueOf() would.
     */
    public static AccessState parse(String state) {
        if (state != null) {
            String lcState = state.toLowerCase();
            if (lcState.equals("free")) {
                return FREE;
            } else if (lcState.equals("metered")) {
                return METERED;
            } else if (lcState.equals("protected")) {
                return PROTECTED;
            }
        }

        return null;
    }

    /**
     * Lowercase form, so parse(toString()) gives back the same constant.
     */
    public String toString() {
        return this == FREE ? "free" :
               this == METERED ? "metered" :
               this == PROTECTED ? "protected" : null;
    }

}
