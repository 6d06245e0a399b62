// Stand-in for Brigadier's Suggestions: the completions, sorted and without repeats.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;

    public Suggestions(List<String> list) {
        this.list = list.stream().distinct().sorted().toList();
    }

    public List<String> getList() {
        return list;
    }
}
