/*
 * Lists barcode formats with their text names and looks a format up by that name.
 */
package eu.wellevex.sdklite.video.domain.model

enum class BarcodeType(val type: String) {
    UPC_A("UPC-A"),
    UPC_E("UPC-E"),
    EAN_8("EAN-8"),
    EAN_13("EAN-13"),
    CODE_39("Code 39"),
    CODE_93("Code 93"),
    CODE_128("Code 128"),
    CODABAR("Codabar"),
    ITF("ITF"),
    QR_CODE("QR Code"),
    DATA_MATRIX("Data Matrix"),
    AZTEC("Aztec"),
    PDF_417("PDF417"),
    MAXICODE("MaxiCode"),
    RSS_14("RSS-14"),
    RSS_EXPANDED("RSS-Expanded");

    companion object {
        /**
         * Exact, case-sensitive match: "QR Code" gives QR_CODE, while an unknown name throws
         * NoSuchElementException.
         */
        fun valueFor(type: String) = values().first {
            it.type == type
        }
    }
}
