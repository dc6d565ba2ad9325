// Stand-in for vlayout's LayoutHelper: how a sub-adapter's items are laid out (no concrete helper is used here).
package com.alibaba.android.vlayout;

public abstract class LayoutHelper {
}
