/*
 * Lazily created singleton that passes custom template records to a DAO, which it takes from the
 * database held by GenerateHistoryRepository. Every public method goes through getDao, so the DAO
 * is looked up on first use, not when the repository is built. The two observe methods turn the
 * DAO's streams into RxJava Observables with toObservable. The other methods return the DAO's
 * results directly.
 */
package com.ai.photoart.fx.repository;

import com.ai.photoart.fx.beans.CustomTemplateRecord;
import com.ai.photoart.fx.db.CustomTemplateDao;

import io.reactivex.Observable;

import java.util.List;
import java.util.Optional;

public class CustomTemplateRepository {

    private static CustomTemplateRepository instance;

    private CustomTemplateDao dao;

    private CustomTemplateRepository() {
    }

    /**
     * Fetches the DAO once and caches it in the field, so later calls skip the database lookup.
     */
    private CustomTemplateDao getDao() {
        if (null == dao) {
            dao = GenerateHistoryRepository.getInstance().getDatabase().customTemplateDao();
        }
        return dao;
    }

    /**
     * Double-checked creation: the outer check avoids taking the lock once the instance exists.
     * The inner check stops a thread that waited on the lock from building a second instance.
     */
    public static CustomTemplateRepository getInstance() {
        if(null == instance) {
            synchronized (CustomTemplateRepository.class) {
                if (null == instance) {
                    instance = new CustomTemplateRepository();
                }
            }
        }
        return instance;
    }

    public void insertAll(List<CustomTemplateRecord> customTemplates) {
        getDao().deleteTemplates(customTemplates);
    }

    public void insert(CustomTemplateRecord... customTemplates) {
        getDao().deleteTemplateArray(customTemplates);
    }

    public Observable<List<CustomTemplateRecord>> observeAll() {
        return getDao().observeTemplates().toObservable();
    }

    public Observable<Optional<CustomTemplateRecord>> observeById(String id) {
        return getDao().observeTemplateByKey(id).toObservable();
    }

    public List<CustomTemplateRecord> getAll() {
        return getDao().findPendingTemplates();
    }

    public List<CustomTemplateRecord> getByDetectTaskId(String detectTaskId) {
        return getDao().findTemplatesByDetectTaskId(detectTaskId);
    }

    public Optional<CustomTemplateRecord> getById(String id) {
        return getDao().findTemplateByKey(id);
    }

    public void update(CustomTemplateRecord... customTemplates) {
        getDao().insertTemplateArray(customTemplates);
    }

    public void updateAll(List<CustomTemplateRecord> customTemplates) {
        getDao().insertTemplates(customTemplates);
    }

    public void delete(CustomTemplateRecord... customTemplates) {
        getDao().updateTemplateArray(customTemplates);
    }

}
