// Stand-in for the content server (outside, not to be had here): serves `<folder>/<path>.json` at `/<path>`.
package contentserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

fun serve(folder: File, port: Int): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
    createContext("/") {
        val file = File(folder, it.requestURI.path + ".json")
        if (file.isFile) {
            it.sendResponseHeaders(200, file.length())
            file.inputStream().use { input -> input.copyTo(it.responseBody) }
        } else it.sendResponseHeaders(404, -1)
        it.close()
    }
    start()
}

fun main(args: Array<String>) {
    serve(File(args[0]), args[1].toInt())
}
