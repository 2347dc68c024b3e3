package mah.production.ve.repository.db

/** An exported file: type 0 is a video, 1 a GIF, 2 an image. */
data class Production(val path: String, val type: Int = 0, val id: Long = 0)
