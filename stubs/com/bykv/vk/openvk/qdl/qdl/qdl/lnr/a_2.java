// Stand-in for an internal Pangle (bykv) ads SDK class (not served; its real name is unknown): only named as a
// parameter type by app.ads.AdLoader2, DefaultLoadCallback and app.player.PlayerApi.
package com.bykv.vk.openvk.qdl.qdl.qdl.lnr;

public class a_2 {
}
