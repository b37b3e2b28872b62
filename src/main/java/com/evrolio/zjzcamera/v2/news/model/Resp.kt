/*
 * The news server's answer to a list request: one page of items.
 */
package com.evrolio.zjzcamera.v2.news.model

data class Resp(
    var data: List<News>? = null
)
