/*
 * Checks that loadUIDataset on one shared CubePublishSupportImpl instance reports FAILED for each
 * of two datasets when the second load starts while the first is still inside it. The two service
 * fields are replaced through reflection by JDK proxies. One proxy records every
 * updateDatasetStatus call as "id:status". The other makes getLastFailedStep throw. Two latches
 * hold the first load inside that look-up until the second load has reached it too, so the two
 * failures overlap in time.
 */
package com.melnenix.cubem.service.support;

import static org.junit.Assert.assertTrue;

import com.melnenix.cubem.service.DatasetSaveException;
import com.dorsavik.expensemap.model3.DataSet;
import com.dorsavik.expensemap.model3.DatasetLoadingStep;
import com.dorsavik.expensemap.model3.impl.DataSetImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The dataset load of the publish support bean, a singleton that two loads may run on at once.
 */
public class CubePublishSupportImplTest {

    @Test
    public void aLoadThatFailsWhileAnotherRunsMarksItsOwnDatasetFailed() throws Exception {
        // Counted down once the first load is inside getLastFailedStep; the main thread waits on
        // it before starting the second load.
        final CountDownLatch firstInside = new CountDownLatch(1);
        // Counted down when the second load reaches getLastFailedStep; until then the first load
        // stays blocked there.
        final CountDownLatch secondUpdated = new CountDownLatch(1);
        // Written by both the worker thread and the main thread, so the list is synchronized.
        final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
        final CubePublishSupportImpl support = new CubePublishSupportImpl();
        // the dataset services answer with the dataset they are given; every load stops at the failed step look-up,
        // the first one only once the second has begun
        ReflectionTestUtils.setField(support, "updateDatasetService", stub(UpdateDatasetService.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("updateDatasetStatus")) {
                    // Records one entry per status change, for example "second:FAILED", from the
                    // dataset's id and the status argument.
                    statuses.add(((DataSet) args[0]).getId() + ":" + args[1]);
                }
                // Hands a DataSet argument straight back, so a service call that returns the
                // updated dataset returns the object it was given; all other calls return null.
                return args != null && args[0] instanceof DataSet ? args[0] : null;
            }
        }));
        ReflectionTestUtils.setField(support, "stepUpdateService", stub(StepUpdateService.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                if (method.getName().equals("getLastFailedStep")) {
                    // Compares the call's first argument with "first", the id given to the worker
                    // thread's dataset.
                    if ("first".equals(args[0])) {
                        firstInside.countDown();
                        // The 10-second bound means the first load still goes on to fail if the
                        // second load never gets this far.
                        secondUpdated.await(10, TimeUnit.SECONDS);
                    } else {
                        secondUpdated.countDown();
                    }
                    // Both loads reach this line, so the expected outcome for each is a load that
                    // fails and is marked FAILED.
                    throw new IllegalStateException("step table not reachable");
                }
                // getLastInProgressStep returns a one-element list whose only entry is null; every
                // other method returns null.
                return method.getName().equals("getLastInProgressStep") ? Arrays.asList((DatasetLoadingStep) null) : null;
            }
        }));

        Thread first = new Thread() {
            public void run() {
                load(support, "first");
            }
        };
        first.start();
        // Starting the second load only after this point makes both calls run on the same support
        // instance at once.
        firstInside.await(10, TimeUnit.SECONDS);
        load(support, "second");
        // Bounded wait, so a stuck worker cannot hang the test. The asserts then run on whatever
        // statuses were recorded by then.
        first.join(10000);

        // The failure message prints every recorded status, which shows whether one dataset's
        // status was written under the other's id.
        assertTrue(statuses.toString(), statuses.contains("first:FAILED"));
        assertTrue(statuses.toString(), statuses.contains("second:FAILED"));
    }

    /**
     * Runs one load for a new dataset with the given id, passing null as the second argument.
     * DatasetSaveException is the expected result of a failed load and is swallowed; any other
     * exception propagates.
     */
    private static void load(CubePublishSupportImpl support, String id) {
        DataSet ds = new DataSetImpl();
        ds.setId(id);
        try {
            support.loadUIDataset(ds, null);
        } catch (DatasetSaveException expected) {
        }
    }

    /**
     * Builds a java.lang.reflect.Proxy implementing only the given type. That type must therefore
     * be an interface, and every call on the proxy goes to the handler.
     */
    private static <T> T stub(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }
}
