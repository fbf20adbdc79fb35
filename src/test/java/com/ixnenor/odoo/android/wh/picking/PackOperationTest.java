/*
 * Tests PackOperation in two ways: read from the stub server, where each operation is filled with
 * its product's name and barcode, and built straight from a record map, where counting changes
 * done and remaining with no server at all.
 */
package com.ixnenor.odoo.android.wh.picking;

import com.ixnenor.odoo.android.OdooStub;
import com.ixnenor.odoo.android.rpc.OdooXmlRpcClient;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static com.ixnenor.odoo.android.OdooStub.DATABASE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PackOperationTest
{
    @ClassRule
    public static final OdooStub server = new OdooStub();

    @Test
    public void readGivesEachOperationItsProduct() throws Exception {
        // The client is given uid 2 so no login is needed; operations 11 and 13 both expect
        // product 21's barcode, while 12 refers to product 22, which has none.
        PackOperation[] ops = PackOperation.read(new OdooXmlRpcClient(server.url(), DATABASE, 2, "admin"), new Integer[]{11, 12, 13});
        assertEquals(3, ops.length);
        assertEquals("Desk Lamp", ops[0].productDescription());
        assertEquals("4006381333931", ops[0].productBarcode());
        assertEquals(5.0, ops[0].total(), 0.0);
        assertEquals(2.0, ops[0].done(), 0.0);
        assertEquals(Integer.valueOf(22), ops[1].productId());
        assertNull(ops[1].productBarcode());
        assertEquals("4006381333931", ops[2].productBarcode());
    }

    @Test
    public void countingMovesDoneAndRemaining() {
        // no product_qty: the total counts as 0.0
        Map<String, Object> record = new HashMap<>();
        // product_id holds an id and name pair, and the map has no product_qty key.
        record.put("product_id", new Object[]{21, "Desk Lamp"});
        PackOperation op = new PackOperation(record);
        assertEquals(0.0, op.total(), 0.0);
        op.increase();
        op.increase();
        assertEquals(2.0, op.done(), 0.0);
        // remaining is total minus done, so 0 minus 2 gives -2; it may go below zero.
        assertEquals(-2.0, op.remaining(), 0.0);
        op.decrease();
        assertEquals(-1.0, op.remaining(), 0.0);
        // reset returns done to 0 whatever count it had reached.
        op.reset();
        assertEquals(0.0, op.done(), 0.0);
    }
}
