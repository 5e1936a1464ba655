/*
 * Answers GET /info with one JSON object built from three InfoService lookups, the service coming
 * in through the constructor when Spring builds the controller.
 */
package com.taldevia.applicationspring.controller;

import com.taldevia.applicationspring.service.InfoService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Hands InfoService's name, version and host on to a request, as one JSON object.
 */
@RestController
public class InfoController {

    private final InfoService infoService;

    public InfoController(InfoService infoService) {
        this.infoService = infoService;
    }

    @GetMapping("/info")
    public Map<String, String> getInfo() {
        // LinkedHashMap keeps insertion order, so the JSON keys come out as name, version, host.
        Map<String, String> aInfo = new LinkedHashMap<>();
        aInfo.put("name", infoService.getName());
        aInfo.put("version", infoService.getVersion());
        aInfo.put("host", infoService.getHost());
        return aInfo;
    }
}
