/*
 * Holds the file name of one weekly-report attachment, read-only.
 */
package com.bramebex.gridsplus.bean.weekly;

/**
 * 周报的附件.
 */
public class WeeklyFile {

    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
