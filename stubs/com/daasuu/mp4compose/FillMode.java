// Stand-in for Mp4Composer's FillMode: how the video fills the output size (kept, not applied).
package com.daasuu.mp4compose;

public enum FillMode {
    PRESERVE_ASPECT_FIT,
    PRESERVE_ASPECT_CROP,
    CUSTOM
}
