// Stand-in for the Dark Sky Android client's data block (hourly or daily): a summary and its data points.
package com.johnhiott.darkskyandroidlib.models;

import java.util.List;

public class DataBlock {
    private String summary;
    private List<DataPoint> data;

    public String getSummary() {
        return summary;
    }

    public List<DataPoint> getData() {
        return data;
    }
}
