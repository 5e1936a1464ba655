/*
 * Exercises InfoService outside Spring: each test builds its own instance, may hand it a mock
 * servlet context serving manifest text of its choosing, and then reads the name or version. The
 * tests cover four cases: the manifest winning, a manifest without Implementation attributes
 * falling through to pom.xml, a found value staying cached, and a missing context being logged at
 * SEVERE before the pom fallback.
 */
package com.taldevia.applicationspring.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockServletContext;

/**
 * The lookup order of InfoService: the servlet context's manifest first, then pom.xml of the
 * working folder (the project's root while Maven runs the tests), each value cached once found.
 */
class InfoServiceTest {

    /**
     * Null when the build does not set expectedVersion, and the pom fallback assertions then
     * compare against null.
     */
    private static final String POM_VERSION = System.getProperty("expectedVersion");

    /**
     * A servlet context that serves the given text as the deployed war's manifest.
     */
    private static MockServletContext servingManifest(String aManifestText) {
        return new MockServletContext() {
            @Override
            public InputStream getResourceAsStream(String aPath) {
                // Only the manifest path answers, and every other resource looks absent.
                if (!"/META-INF/MANIFEST.MF".equals(aPath)) return null;
                // A fresh stream on each call, so every read of the manifest starts at its
                // beginning.
                return new ByteArrayInputStream(aManifestText.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    @Test
    void warManifestWinsOverPom() {
        InfoService aInfoService = new InfoService();
        aInfoService.setServletContext(servingManifest(
                "Manifest-Version: 1.0\nImplementation-Title: deployed-title\nImplementation-Version: 9.9.9\n"));
        assertEquals("deployed-title", aInfoService.getName());
        assertEquals("9.9.9", aInfoService.getVersion());
    }

    @Test
    void manifestWithoutAttributesFallsThroughToPom() {
        InfoService aInfoService = new InfoService();
        // Manifest-Version alone carries neither Implementation-Title nor Implementation-Version.
        aInfoService.setServletContext(servingManifest("Manifest-Version: 1.0\n"));
        assertEquals("applicationspring", aInfoService.getName());
        assertEquals(POM_VERSION, aInfoService.getVersion());
    }

    @Test
    void foundValueIsCached() {
        InfoService aInfoService = new InfoService();
        aInfoService.setServletContext(servingManifest("Manifest-Version: 1.0\n"));
        assertEquals(POM_VERSION, aInfoService.getVersion());
        // A manifest with a version, swapped in after the first lookup, must not change the
        // answer, because the pom value is already cached.
        aInfoService.setServletContext(servingManifest("Manifest-Version: 1.0\nImplementation-Version: 9.9.9\n"));
        assertEquals(POM_VERSION, aInfoService.getVersion());
    }

    @Test
    void missingServletContextIsLoggedAndFallsThroughToPom() {
        List<LogRecord> aRecords = new ArrayList<>();
        Handler aHandler = new Handler() {
            @Override
            public void publish(LogRecord aRecord) {
                aRecords.add(aRecord);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The logger is static and shared by every InfoService, so the handler is removed in
        // finally to keep it from collecting records from other tests.
        InfoService.logger.addHandler(aHandler);
        try {
            // No setServletContext call, so the service has no context, and the logged exception
            // is expected to carry a NullPointerException as its cause.
            InfoService aInfoService = new InfoService();
            assertEquals(POM_VERSION, aInfoService.getVersion());
            assertTrue(aRecords.stream().anyMatch(aRecord -> aRecord.getLevel() == Level.SEVERE
                    && aRecord.getThrown().getCause() instanceof NullPointerException));
        } finally {
            InfoService.logger.removeHandler(aHandler);
        }
    }
}
