package com.lanrinex.longshot.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The crops of the preview list, index-aligned: the shot paths, the crop tops and the crop heights,
 * in screen pixels. The getters return ArrayLists, which StitchPreviewActivity puts in an intent.
 */
public class CropResult {
    private final ArrayList<String> paths;
    private final ArrayList<Integer> cutTops;
    private final ArrayList<Integer> remainHeights;

    public CropResult(List<String> paths, List<Integer> cutTops, List<Integer> remainHeights) {
        this.paths = new ArrayList<>(paths);
        this.cutTops = new ArrayList<>(cutTops);
        this.remainHeights = new ArrayList<>(remainHeights);
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public ArrayList<Integer> getCutTops() {
        return cutTops;
    }

    public ArrayList<Integer> getRemainHeights() {
        return remainHeights;
    }
}
