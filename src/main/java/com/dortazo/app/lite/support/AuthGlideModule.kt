package com.dortazo.app.lite.support

import android.content.Context
import com.a.a.c.c.g
import com.a.a.c.c.h
import com.a.a.c.c.n
import com.a.a.c.c.o
import com.a.a.c.c.r
import com.a.a.e_2
import java.io.InputStream

class AuthGlideModule : com.a.a.e.a_2()
{
    override fun a(context: Context, glide: e_2, registry: com.a.a.j) {
        // Applies to every String model, not just server URLs.
        registry.a(String::class.java, InputStream::class.java, AuthModelLoader.AuthModelLoaderFactory(context));
    }

    // Loads string URLs with the session token sent as the "auth" header
    private class AuthModelLoader(
            loader: n<g, InputStream>, context: Context) : com.a.a.c.c.a.a_2<String>(loader)
    {
        private val headers: h;
        private val headersBuilder = com.a.a.c.c.j.a_2();

        /**
         * The token is read once, when the loader is built. A token saved later is not seen until
         * the factory builds a new loader. With no token the headers carry no "auth" entry.
         */
        init
        {
            val token = SessionHelper.getToken(context);

            if (token != null)
            {
                headers = headersBuilder.a("auth", token).a();
            }
            else
            {
                headers = headersBuilder.a();
            }
        }

        /**
         * The same headers go with every string regardless of size or options.
         */
        override fun d(s: String, width: Int, height: Int, options: com.a.a.c.j): h?
        {
            return headers;
        }

        override fun a(s: String): Boolean { return false; }
        override fun b(s: String, width: Int, height: Int, options: com.a.a.c.j): String { return s; }

        class AuthModelLoaderFactory(private val context: Context) : o<String, InputStream>
        {

            /**
             * Each call wraps the registered loader for g in a new AuthModelLoader, which reads
             * the token at that moment.
             */
            override fun a(multiFactory: r): n<String, InputStream> {
                val loader = multiFactory.a(g::class.java, InputStream::class.java);
                return AuthModelLoader(loader, context);
            }
        }
    }
}
