/*
 * Observer that, on a notification from an observable whose id is "update.zsession" (ignoring
 * case), takes the ZSession under key "zsession" and passes it to
 * CubeUtil.updateZSessionForDimVisibleTag.
 */
package com.melnenix.viewer.util;

import com.dorsavik.expensemap.framework.listener.EmObservable;
import com.dorsavik.expensemap.framework.listener.EmObserver;
import com.dorsavik.expensemap.view.CubeUtil;
import com.dorsavik.expensemap.view2.ZSession;

import java.util.HashMap;
import java.util.Observable;

public class ZSessionObserver  implements EmObserver{
	private String _id = null;
	
	public ZSessionObserver(String id){
		 _id = id; 
	}
	@Override
	public String getId() {
		return _id;
	}

	@Override
	public void update(Observable observable, Object data) {
		// The cast runs before the id check, so every notification, whatever its source, must
		// carry a HashMap or null.
		HashMap map = (HashMap)data;
		if("update.zsession".equalsIgnoreCase(((EmObservable)observable).getId())) {
			ZSession zs = (ZSession)map.get("zsession");
			CubeUtil.updateZSessionForDimVisibleTag(zs);
		}

		
	}
	

}
