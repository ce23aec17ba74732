package technology.cariad.cat.rhmi.service;

/**
 * Each implemented brand with its platform specific code.
 */
public enum OEM {

    AUDI("audi"),
    PORSCHE("porsche"),
    BENTLEY("bentley");

    public final String code;

    OEM(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static OEM[] getAll() {
        return new OEM[]{AUDI, PORSCHE, BENTLEY};
    }

    public static OEM fromCode(String code) {
        switch (code) {
            case "PO":
            case "porsche":
                return PORSCHE;
            case "BY":
            case "bentley":
                return BENTLEY;
            case "AU":
            case "audi":
            default:
                // Both two-letter codes and the internal brand strings are accepted
                return AUDI;
        }
    }
}
