package br.com.jalsavex.photo.text.fonts.remote;

import fontserver.FontServer;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The stand-in font server on loopback, serving a catalogue the test writes. ServiceGenerator
 * reads fontsource.base.url once, when first loaded: where the build sets it for the whole test
 * run, the server takes that port, else a free one.
 */
public class FontServerRule extends ExternalResource {

    private File catalogue;
    private FontServer server;
    private String baseUrl;

    @Override
    protected void before() throws Throwable {
        baseUrl = System.getProperty("fontsource.base.url");
        catalogue = File.createTempFile("catalogue", ".json");
        server = FontServer.start(baseUrl != null ? URI.create(baseUrl).getPort() : 0, catalogue);
        System.setProperty("fontsource.base.url", server.getBaseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        if (baseUrl == null) {
            System.clearProperty("fontsource.base.url");
        }
        catalogue.delete();
    }

    public void writeCatalogue(String json) throws IOException {
        Files.write(catalogue.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }
}
