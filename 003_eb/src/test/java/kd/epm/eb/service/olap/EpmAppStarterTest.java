package kd.epm.eb.service.olap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContextCreator;
import kd.bos.threads.ThreadPools;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.permission.EBPermissionUtils;
import kd.epm.eb.service.TestDb;

/**
 * The start as the host does it: EpmAppStarter loads the permission items, registers the listeners and loads
 * every model of the account into the model cache.
 */
class EpmAppStarterTest {

    @Test
    void startLoadsPermissionItemsAndTheAccountsModels() throws Exception {
        // A fresh database, so the model cache holds only this seed's models.
        TestDb.use("appstart");
        TestDb.seed("models.sql");
        // Inserted before start so the permission item load finds it.
        TestDb.exec("insert into t_perm_permitem (fid, fnumber) values ('P1', 'BGMD_DATA_DELETE')");
        RequestContextCreator.createBatch("eb", "eb", 1L);

        new EpmAppStarter().start();
        // Loading runs on the thread pools; without waiting, the checks could run before the cache
        // is filled.
        ThreadPools.awaitIdle();

        assertEquals("P1", EBPermissionUtils.getInstance().getPermItem().getPermItemsMap().get("BGMD_DATA_DELETE"));
        // Models are cached under the account id derived from the model id.
        assertTrue(ModelCacheContext.models.asMap().containsKey(ModelCacheContext.getAcctId(1001L)));
        assertTrue(ModelCacheContext.models.asMap().containsKey(ModelCacheContext.getAcctId(1002L)));
        assertEquals("M2", ModelCacheContext.getOrCreate(1002L).getModelobj().getNumber());
    }
}
