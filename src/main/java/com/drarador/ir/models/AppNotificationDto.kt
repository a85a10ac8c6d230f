/*
 * Holds one notification as Gson reads it from JSON, accepting PascalCase or camelCase keys
 * through the alternate names. Three computed properties pick the text to display: each prefers
 * the longer field when it has text and otherwise falls back to the basic one.
 */
package com.drarador.ir.models

import com.google.gson.annotations.SerializedName

data class AppNotificationDto(
    @SerializedName("ID", alternate = ["id", "Id"])
    val id: Int,

    @SerializedName("Title", alternate = ["title"])
    val title: String,

    @SerializedName("Content", alternate = ["content"])
    val content: String,

    @SerializedName("BigTitle", alternate = ["bigTitle"])
    val bigTitle: String?,

    @SerializedName("BigContent", alternate = ["bigContent"])
    val bigContent: String?,

    @SerializedName("ImageUrl", alternate = ["imageUrl"])
    val imageUrl: String?,

    @SerializedName("LinkUrl", alternate = ["linkUrl"])
    val linkUrl: String?,

    @SerializedName("StartAt", alternate = ["startAt"])
    val startAt: String?,

    @SerializedName("EndAt", alternate = ["endAt"])
    val endAt: String?,

    @SerializedName("TargetType", alternate = ["targetType"])
    val targetType: Int?,

    @SerializedName("ShowAsPopup", alternate = ["showAsPopup"])
    val showAsPopup: Boolean,

    @SerializedName("IsRead", alternate = ["isRead"])
    val isRead: Boolean,

    @SerializedName("IsActive", alternate = ["isActive"])
    val isActive: Boolean = true,

    @SerializedName("Priority", alternate = ["priority"])
    val priority: Int? = 0,

    @SerializedName("NotificationType", alternate = ["notificationType"])
    val notificationType: Int? = 0,

    @SerializedName("TargetUserID", alternate = ["targetUserID", "targetUserId"])
    val targetUserId: Int? = null,

    @SerializedName("TargetUserType", alternate = ["targetUserType"])
    val targetUserType: Int? = null,

    @SerializedName("CreatedAt", alternate = ["createdAt"])
    val createdAt: String? = null
) {
    // Falls back to title when bigTitle is null, empty or only whitespace; for example, bigTitle "
    // " with title "Sale" yields "Sale".
    val displayTitle: String
        get() = bigTitle?.takeIf { it.isNotBlank() } ?: title

    // Same rule as displayTitle: bigContent is used only when it holds non-blank text; otherwise
    // content is shown.
    val displayContent: String
        get() = bigContent?.takeIf { it.isNotBlank() } ?: content

    // Prefers createdAt when it has text and otherwise returns startAt, which may itself be null,
    // so callers must handle a missing date.
    val displayDate: String?
        get() = createdAt?.takeIf { it.isNotBlank() } ?: startAt
}
