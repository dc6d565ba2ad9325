/*
 * Names feedback topics, each with a title resource for display and a lower-case server type.
 */
package com.ai.photoart.fx.model;

import androidx.annotation.StringRes;

import com.generator.art.ai.R;

import java.util.Locale;

/**
 * What a feedback report is about; the server's type is the lower-case constant name.
 */
public enum IssueType {
    TASK_RESULT(R.string.feedback_issue_task_result);

    @StringRes
    private final int titleRes;

    IssueType(@StringRes int titleRes) {
        this.titleRes = titleRes;
    }

    @StringRes
    public int getTitleRes() {
        return titleRes;
    }

    public String getType() {
        // TASK_RESULT yields "task_result", so renaming a constant changes what the server
        // receives.
        return name().toLowerCase(Locale.US);
    }
}
