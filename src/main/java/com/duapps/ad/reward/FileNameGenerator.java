package com.duapps.ad.reward;

public interface FileNameGenerator {

    /**
     * Must map the same key to the same name every time.
     */
    String generate(String key);
}
