/*
 * Response value for one reported error: id, timestamp, error and message.
 */
package eu.wellevex.sdklite.video.contract.dto.rest.response.compose

data class ErrorReportDetail(
    val errorId: Int,
    val date: Long,
    val error: String,
    val message: String
)
