/* Stand-in for the vendor's update service answer, which is not rebuilt here. */
package com.umeng.update;

public class UpdateResponse {
}
