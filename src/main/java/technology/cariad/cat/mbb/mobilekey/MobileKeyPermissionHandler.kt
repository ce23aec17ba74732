package technology.cariad.cat.mbb.mobilekey

/**
 * Declares no members, so implementing it requires no methods and adds no behaviour.
 */
public interface MobileKeyPermissionHandler
