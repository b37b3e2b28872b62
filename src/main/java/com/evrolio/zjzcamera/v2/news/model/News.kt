/*
 * One news item as the news server sends it: title, page url and up to three thumbnails.
 */
package com.evrolio.zjzcamera.v2.news.model

data class News(
    var title: String? = null,
    var url: String? = null,
    var thumbnail_pic_s: String? = null,
    var thumbnail_pic_s02: String? = null,
    var thumbnail_pic_s03: String? = null
)
