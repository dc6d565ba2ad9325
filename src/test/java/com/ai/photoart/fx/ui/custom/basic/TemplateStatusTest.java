/*
 * Feeds records through TemplateStatus.detectStatus and expects the codes 0, 1 and 2. A record
 * with no status at all counts the same as one still processing.
 */
package com.ai.photoart.fx.ui.custom.basic;

import static org.junit.Assert.assertEquals;

import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.beans.DetectTaskStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A template's check status as the Face Swap tab, the template list and the upload screen read it: 1 opens the
 * swap (ready), 2 shows the failure, anything else is still being checked.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateStatusTest {

    @Test
    public void aTemplateIsCheckedThenReadyOrFailed() {
        assertEquals(0, TemplateStatus.detectStatus(record(null)));
        assertEquals(0, TemplateStatus.detectStatus(record(DetectTaskStatus.PROCESSING)));
        assertEquals(1, TemplateStatus.detectStatus(record(DetectTaskStatus.SUCCESS)));
        assertEquals(2, TemplateStatus.detectStatus(record(DetectTaskStatus.FAILED)));
    }

    /**
     * Only the detect status is set; every other field keeps the record's defaults.
     */
    private static CustomTemplateRecord record(String detectStatus) {
        CustomTemplateRecord record = new CustomTemplateRecord();
        record.setDetectTaskStatus(detectStatus);
        return record;
    }
}
