package com.cytaza.android2;

/**
 * All error code constants used by viewer.
 */
public enum ViewerExceptionCode {

    /**
     * 1000 - The network is unavailable.
     */
    NETWORK_UNAVAILABLE(1000),

    /**
     * 1200 - An unknown error occurred.
     */
    UNKNOWN_ERROR(1200),

    /**
     * 1210 - The specified user account ticket was invalid.
     */
    INVALID_TICKET(1210),

    /**
     * 1400 - The request contained invalid arguments.
     */
    INVALID_ARGUMENTS(1400),

    /**
     * 1410 - The resource requested was not found.
     */
    NOT_FOUND(1410),

    /**
     * 1420 - An unexpected condition occurred, preventing the server from fulfilling the request.
     */
    SERVICE_UNAVAILABLE(1420),

    /**
     * 1430 - The client is not authorized to make the request.
     */
    UNAUTHORIZED(1430),

    /**
     * 1440 - The user who performed the purchase is not the same user assigned to the manifest that is being requested.
     */
    INVALID_PURCHASE(1440),

    /**
     * 1450 - The request specified an unsupported broker type (not Adobe DRM or Plain).
     */
    INVALID_BROKER(1450),

    /**
     * 1460 - The Store is down for maintenance.
     */
    STORE_DOWN(1460),

    /**
     * 1470 - Misconfigured project.  Or attempting to verify weblinks on Debug projects.
     */
    PROJECT_CONFIGURATION(1470),

    /**
     * 1480 - Name verification failed. This occurs when we try to verify the intended Name for this project is the one being used before we fetch a new manifest, but the verification failed.
     */
    VERIFICATION_FAILED(1480),


    /**
     * 1490 - The specified account username and password combination was invalid.
     */
    INVALID_CREDENTIALS(1490),

    /**
     * 1600 - The network request returned a bad response (5xx, 4xx).
     */
    BAD_RESPONSE(1600),

    /**
     * 1610 - The response from the network is no in application/json format.
     */
    UNEXPECTED_CONTENT_TYPE(1610),

    /**
     * 1800 - An internal error occurred (we're probably in a bad state).
     */
    INTERNAL_SERVER_ERROR(1800),

    /**
     * 1810 - An error occured in the JSON parser.
     */
    PARSE_ERROR(1810),

    /**
     * 2000 - A Task's run method was called twice.
     */
    DOUBLE_COMPLETION(2000),

    /**
     * 2010 - An operation like complete or fail was attempted on a Task that was no longer in an active state.
     */
    INVALID_OPERATION_STATE(2010),

    /**
     * 2200 - The application version is not supported by the folio version.
     */
    APP_VERSION_NOT_SUPPORTED(2200),

    /**
     * 2210 - The Package.Completed event is not accepted.
     */
    DOWNLOAD_COMPLETE_NOT_ACCEPTED(2210),

    /**
     * 2220 - Folio download verification failed.
     */
    DOWNLOAD_VERIFICATION_FAILED(2220),

    /**
     * 2230 - Entitlement verification failed.
     */
    ENTITLEMENT_VERIFICATION_FAILED(2230),

    /**
     * 2240 -  There is not enough space on your device to download this issue.
     */
    NOT_ENOUGH_SPACE_TO_DOWNLOAD(2240),

    /**
     * 2250 - There was an error accessing the local filesystem while downloading.
     */
    SD_FILESYSTEM_ERROR(2250),

    /**
     * 2260 - There was an error retrieving the extenral storage directory
     */
    EXTERNAL_STORAGE_ERROR(2260),

    /**
     * 2270 - The folio version is not supported by the app version
     */
    FOLIO_FORMAT_VERSION_NOT_SUPPORTED(2270),

    /**
     * 2280 - Failed to download asset zip
     */
    DOWNLOAD_ARTICLE_ASSETS_FAILED(2280),

    /**
     * 2400 - A download could not be started because there is not enough free disk space.
     */
    NO_FREE_DISK_SPACE(2400),

    /**
     * 2410 - An error occurred while fulfilling content during download.
     */
    FULFILLMENT_ERROR(2410),

    /**
     * 2420 - An entitlement error occurred.
     */
    ENTITLEMENT_ERROR(2420),

    /**
     * 2600 - An filesystem exception was thrown while manipulating the Viewer's internal storage.
     */
    INTERNAL_FILESYSTEM_EXCEPTION(2600),

    /**
     * 2610 - An exception occurred while extracting a manifest zip file.
     */
    EXTRACTION_EXCEPTION(2610),

    /**
     * 2620 - The MD5 sum from the manifest file did not match that of the zip file.
     */
    INVALID_MD5(2620),

    /**
     * 2800 - An error occurred when initiating an in-app purchase.
     */
    PURCHASING_EXCEPTION(2800),
    /**
     * This semicolon ends the constant list so that the field and constructor can follow. The
     * comma before it is legal.
     */
    ;

    /**
     * The numeric code is stored explicitly, so reordering or inserting constants never changes
     * it, unlike ordinal(). Codes are grouped by range: 1000–1810 cover network and service
     * errors, 2000–2010 task state, 2200–2420 download and entitlement, 2600–2620 storage and
     * extraction, and 2800 purchasing.
     */
    private final int _code;

    /**
     * Enum constructors are implicitly private, so the constants above are the only instances.
     */
    ViewerExceptionCode(int code) {
        this._code = code;
    }

}
