package com.taldevia.applicationspring;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * Starts the web application in an embedded Tomcat, with InfoService and InfoController in it.
 */
@SpringBootApplication
public class Application {

    public static void main(String[] aArguments) {
        SpringApplication.run(Application.class, aArguments);
    }
}
