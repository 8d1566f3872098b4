/*
 * Sets up the Fresco image pipeline once per process, before any activity starts, so the
 * SimpleDraweeView images in the adapters can load.
 */
package com.daldeto.cardboard.waves.theme

import android.app.Application
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.facebook.imagepipeline.core.ImageTranscoderType
import com.facebook.imagepipeline.core.MemoryChunkType

class ThemeApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // With native code disabled, the pipeline is given buffer memory chunks and the Java
        // transcoder.
        Fresco.initialize(
            this, ImagePipelineConfig.newBuilder(applicationContext)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build()
        )
    }
}
