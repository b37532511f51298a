/*
 * Fetches a JSON text file over HTTP with FinalHttp. The callback walks the file's Data array and
 * picks the entries whose app field equals this app's package name. For each match it reads that
 * entry's versioncode and the installed version code.
 */
package com.sun.util;

import android.content.Context;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUtil {

	public static void showUpdateDialog(Context context,String fileUrl,String ver){
	}
	
public static void updateParams(final Context ctx){
	
	FinalHttp fh = new FinalHttp();
	// Sends a Cache-Control header with the request.
	fh.addHeader("Cache-Control", "max-age");
	fh.get("bdswitcher20180321.txt", new AjaxCallBack<String>() {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// If the body is not valid JSON, or the Data array or an app field is missing, an
			// exception is thrown and the loop stops without any notice.
			try {
				JSONObject obj=new JSONObject(t);
				JSONArray arr=obj.getJSONArray("Data");
				String pkgName=ctx.getPackageName();
				for(int i=0;i<arr.length();i++){
					JSONObject itemObj=arr.getJSONObject(i);
					if(pkgName.equals(itemObj.get("app"))){
						itemObj.getInt("versioncode");
						PkgUtil.getCurPkgVersionCode(ctx);
					}
				}
			} catch (Exception e) {
			}
		}
	});
}
	

}
