/*
 * Checks end to end that /info reports the name applicationspring, the version handed to the test
 * JVM as the expectedVersion system property, and the local host's name.
 */
package com.taldevia.applicationspring.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetAddress;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Starts the whole application on a random port and asks it for /info, as a user would.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class InfoControllerTest {

    /**
     * Spring Boot sets this template up against the server's random port, so the relative path
     * /info reaches the running application.
     */
    @Autowired
    private TestRestTemplate restTemplate;

    @Test
    void infoAnswersNameVersionAndHost() throws Exception {
        Map<?, ?> aInfo = restTemplate.getForObject("/info", Map.class);
        assertEquals("applicationspring", aInfo.get("name"));
        // Passes only when the build sets expectedVersion to the same version InfoService finds.
        assertEquals(System.getProperty("expectedVersion"), aInfo.get("version"));
        assertEquals(InetAddress.getLocalHost().getHostName(), aInfo.get("host"));
    }
}
