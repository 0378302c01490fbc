/*
 * Keeps the stored advertisement table in step with a list of adverts. insertAdvertiseList first
 * deletes every stored row and then queues one asynchronous insert per advert, each copied into a
 * database entity. Reads and deletes run synchronously through the DAO, which is fetched from the
 * application's shared session on every call.
 */
package com.belsazo.sdk.model.database;

import com.belsazo.sdk.MixApp;
import com.belsazo.sdk.model.api.bean.Adverts;

import de.greenrobot.dao.async.AsyncOperation;
import de.greenrobot.dao.async.AsyncOperationListener;
import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 *
 * <p>title：广告数据库操作类 AdvertisementHelper</p>
*/
public class AdvertisementHelper {
    private static AdvertisementHelper instance=null;

    /**
     * Creates the helper lazily on the first call and returns that same instance afterwards.
     */
    public static AdvertisementHelper getInstance(){
        if(instance==null){
            instance=new AdvertisementHelper();
        }
        return instance;
    }


    public AdvertisementDao getAdvertisementDao(){
        return MixApp.getDaoSession(MixApp.getContext()).getAdvertisementDao();
    }

    /**
     * 插入单条数据
     */
    public void insertAdvertisement(Adverts advert){
		if(advert!=null){
			// A new async session is started for each advert, so the insert runs on greenDAO's
			// background thread and the row may not be stored yet when this method returns.
			AsyncSession asyncSession=MixApp.getDaoSession(MixApp.getContext()).startAsyncSession();
			Advertisement advertisement=new Advertisement();
			// Only these four fields are copied into the entity; any other column keeps its
			// default.
			advertisement.setOperationType(advert.getOperationType());
			advertisement.setAdvertImg(advert.getAdvertImg());
			advertisement.setTitle(advert.getTitle());
			advertisement.setToUrl(advert.getToUrl());
			
			asyncSession.setListenerMainThread(new AsyncOperationListener() {

				@Override
				public void onAsyncOperationCompleted(AsyncOperation operation) {

				}
			});

			asyncSession.insert(advertisement);
		}
    }


    /**
     * 删除广告列表
     */
    public void deleteAllAdvertisement(){
		List<Advertisement> advertiseList=getAdvertiseList();
		if(advertiseList!=null){
			for(Advertisement ad:advertiseList){
				if(getAdvertisementDao()!=null)
					getAdvertisementDao().delete(ad);
			}
		}
    }

    /**
     * 插入广告列表
     */
    public void insertAdvertiseList(List<Adverts> advertsList){
        if(advertsList!=null){
        	//删除所有数据
        	deleteAllAdvertisement();
        	//插入新的数据
            for (int i=0;i<advertsList.size();i++){
                // The delete above runs synchronously, so all old rows are already gone before the
                // first new insert is queued.
                insertAdvertisement(advertsList.get(i));
            }
        }
    }
    
    /**
     * 获取广告列表
     */
    public List<Advertisement> getAdvertiseList(){
    	// Returns every stored advertisement, with no filter or ordering; an empty table gives an
    	// empty list.
    	QueryBuilder<Advertisement> queryBuilder=getAdvertisementDao().queryBuilder();
    	return queryBuilder.list();
    }

}
