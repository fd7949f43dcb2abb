/*
 * Registers a model loader factory with Glide for String models that yield InputStream data; the
 * annotation's glideName names Glide's generated entry class ImageLoader. The factory wraps
 * whatever loader the registry holds for GlideUrl, and the wrapper passes each string through
 * unchanged as the URL with a fixed header set. That header set is built once per loader from the
 * token SessionHelper reads, so a token saved later is not seen by a loader that already exists.
 */
package com.dortazo.app.lite.support

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

@GlideModule(glideName = "ImageLoader")
class AuthGlideModule : AppGlideModule()
{
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // append places this factory after the loaders already registered for String, rather than
        // ahead of them as prepend would.
        registry.append(String::class.java, InputStream::class.java, AuthModelLoader.AuthModelLoaderFactory(context));
    }

    // Loads string URLs with the session token sent as the "auth" header
    private class AuthModelLoader(
            loader: ModelLoader<GlideUrl, InputStream>, context: Context) : BaseGlideUrlLoader<String>(loader)
    {
        private val headers: Headers;
        private val headersBuilder = LazyHeaders.Builder();

        init
        {
            val token = SessionHelper.getToken(context);

            // With no stored token, an empty header set is built, so no auth header is sent at
            // all, not even an empty one.
            if (token != null)
            {
                headers = headersBuilder.addHeader("auth", token).build();
            }
            else
            {
                headers = headersBuilder.build();
            }
        }

        override fun getHeaders(s: String, width: Int, height: Int, options: Options): Headers?
        {
            return headers;
        }

        override fun handles(s: String): Boolean { return false; }
        /**
         * Width and height do not change the URL; the model string is used as it is.
         */
        override fun getUrl(s: String, width: Int, height: Int, options: Options): String { return s; }

        class AuthModelLoaderFactory(private val context: Context) : ModelLoaderFactory<String, InputStream>
        {

            /**
             * Each call wraps the registered loader for GlideUrl in a new AuthModelLoader, which
             * reads the token at that moment.
             */
            override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
                val loader = multiFactory.build(GlideUrl::class.java, InputStream::class.java);
                return AuthModelLoader(loader, context);
            }

            override fun teardown() {}
        }
    }
}
