/* Stand-in for the vendor's update service listener, which is not rebuilt here. */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
