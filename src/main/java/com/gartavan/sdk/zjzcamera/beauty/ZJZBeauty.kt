/*
 * Processes bitmaps through one shared BeautyProcessor, with GPUPixel set up once for the whole
 * process. init must run before create, or create throws IllegalStateException from check. create
 * builds the single instance lazily and returns that same instance on every later call. process
 * moves the work onto Dispatchers.IO, while processBlocking runs it on the calling thread.
 */
package com.gartavan.sdk.zjzcamera.beauty

import android.content.Context
import android.graphics.Bitmap
import com.pixpark.gpupixel.GPUPixel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 美颜 SDK 入口
 *
 * 集成：
 * ```kotlin
 * // Application 中初始化（只需一次）
 * ZJZBeauty.init(applicationContext)
 *
 * // 使用
 * val beauty = ZJZBeauty.create()
 * val outBitmap = beauty.process(inputBitmap, params)
 * ```
 *
 * 线程安全，协程友好。
 */
class ZJZBeauty private constructor(private val processor: BeautyProcessor) {

    /**
     * 异步处理图片（IO 线程）
     */
    suspend fun process(source: Bitmap, params: BeautyParams): Bitmap =
        withContext(Dispatchers.IO) {
            processor.process(source, params)
        }

    /**
     * 同步处理图片（会阻塞，请在 IO 线程调用）
     */
    fun processBlocking(source: Bitmap, params: BeautyParams): Bitmap =
        processor.process(source, params)

    companion object {
        @Volatile
        private var sharedInstance: ZJZBeauty? = null
        @Volatile
        private var initialized = false
        @Volatile
        private var appContext: Context? = null

        /**
         * 初始化 SDK，需在 Application.onCreate() 中调用一次
         */
        @JvmStatic
        fun init(context: Context) {
            if (initialized) return
            synchronized(this) {
                // The check is repeated under the lock so that two callers racing past the first
                // check can't both run GPUPixel.Init.
                if (initialized) return
                // Only the application context is stored, so the static field doesn't keep an
                // Activity that was passed in.
                val applicationContext = context.applicationContext
                appContext = applicationContext
                GPUPixel.Init(applicationContext)
                // This is set last, so a thread that reads the volatile true also sees appContext
                // already written, which the !! in create relies on.
                initialized = true
            }
        }

        /**
         * 获取 ZJZBeauty 实例
         */
        @JvmStatic
        fun create(): ZJZBeauty {
            check(initialized) { "ZJZBeauty.init(context) must be called first" }
            return sharedInstance ?: synchronized(this) {
                sharedInstance ?: ZJZBeauty(BeautyProcessor(appContext!!)).also {
                    sharedInstance = it
                }
            }
        }
    }
}
