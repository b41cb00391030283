package com.cynovia.sitibv.dpp.russianews;

/**
 * Various error codes we may encounter along the way.
 */
public enum ViewerExceptionCode {

    /**
     * No network access available, retry later.
     */
    NETWORK_UNAVAILABLE(1000),

    /**
     * Request failed due to an unknown error.
     */
    UNKNOWN_ERROR(1200),

    /**
     * Ticket expired or corrupted.
     */
    INVALID_TICKET(1210),

    /**
     * CDS contract violation, invalid API argument(s).
     */
    INVALID_ARGUMENTS(1400),

    /**
     * The request targeted a non existent resource.
     */
    NOT_FOUND(1410),

    /**
     * CDS service isn't available temporarily. Retry later, now.
     */
    SERVICE_UNAVAILABLE(1420),

    /**
     * The access credentials were invalid or missing.
     */
    UNAUTHORIZED(1430),

    /**
     * The purchase was made by a different entitlement user.
     */
    INVALID_PURCHASE(1440),

    /**
     * The CDS service is currently honoring an invalid broker on it's implementation or configuration.
     */
    INVALID_BROKER(1450),

    /**
     * The App Store is currently down, retry later.
     */
    STORE_DOWN(1460),

    /**
     * The app does not allows purchases in this project.
     */
    PROJECT_CONFIGURATION(1470),

    /**
     * New transaction id being verified with existing transaction id(s).
     */
    VERIFICATION_FAILED(1480),

    /**
     * The credentials for the entitlement provider are invalid.
     */
    INVALID_CREDENTIALS(1490),

    /**
     * CDS protocol failure
     */
    BAD_RESPONSE(1600),

    /**
     * Content-type of the received content was unexpected or unacceptable.
     */
    UNEXPECTED_CONTENT_TYPE(1610),

    /**
     * Service malfunction: caused by a bug in the CDS code.
     */
    INTERNAL_SERVER_ERROR(1800),

    /**
     * Error occurred parsing the server response
     */
    PARSE_ERROR(1810),

    /**
     * Operation completion callback called twice by the CDS SDK.
     */
    DOUBLE_COMPLETION(2000),

    /**
     * Trying to perform an operation that is not possible given the current Folio operation state.
     */
    INVALID_OPERATION_STATE(2010),

    /**
     * APP MINOR_VERSION_APP_INCOMPATIBILITY error.
     */
    APP_VERSION_NOT_SUPPORTED(2200),

    /**
     * The download completes, but the download lifecycle (specifically the delegate) indicates it should not be accepted.
     */
    DOWNLOAD_COMPLETE_NOT_ACCEPTED(2210),

    /**
     * The downloaded file(s) contents fail verification.
     */
    DOWNLOAD_VERIFICATION_FAILED(2220),

    /**
     * The user failed to prove entitlement for the requested asset.
     */
    ENTITLEMENT_VERIFICATION_FAILED(2230),

    /**
     * Host machine does not have enough space to complete download and accommodate the resulting asset.
     */
    NOT_ENOUGH_SPACE_TO_DOWNLOAD(2240),

    /**
     * Filesystem error occurred on the SDCard.
     */
    SD_FILESYSTEM_ERROR(2250),

    /**
     * Filesystem error occurred on the external storage.
     */
    EXTERNAL_STORAGE_ERROR(2260),

    /**
     * Folio version not supported.
     */
    FOLIO_FORMAT_VERSION_NOT_SUPPORTED(2270),

    /**
     * Download of one or more article assets failed.
     */
    DOWNLOAD_ARTICLE_ASSETS_FAILED(2280),

    /**
     * The CDS server claims not to having enough space to accommodate the requested asset.
     */
    NO_FREE_DISK_SPACE(2400),

    /**
     * This code and the next have no description. Their numbers place them in the 2400 block
     * beside NO_FREE_DISK_SPACE.
     */
    FULFILLMENT_ERROR(2410),

    ENTITLEMENT_ERROR(2420),

    /**
     * We weren't able to read or write to files on the disk.
     */
    INTERNAL_FILESYSTEM_EXCEPTION(2600),

    /**
     * Asset archive problem: corrupted or other extraction failure.
     */
    EXTRACTION_EXCEPTION(2610),

    /**
     * Hash sanity check failure.
     */
    INVALID_MD5(2620),

    /**
     * No description. It is the only code in the 2800 block.
     */
    PURCHASING_EXCEPTION(2800),

    /**
     * Entitled user's search query does not return any results
     */
    SEARCH_COLLECTION_NO_RESULTS(3000);


    /**
     * Integer error code being wrapped by this enum;
     */
    private final int _code;

    /**
     * Privately construct by encapsulating a number.
     *
     * @param code Actual number that Java represents using this enum member.
     */
    private ViewerExceptionCode(int code) {
        // Constants are declared in ascending code order, but ordinal() gives 0, 1, 2… while _code
        // gives 1000, 1200, 1210…, so the two must not be mixed. The current values are all
        // distinct. Exception messages show the constant name, so NOT_FOUND appears as "(Code
        // NOT_FOUND)", not 1410.
        this._code = code;
    }
}
