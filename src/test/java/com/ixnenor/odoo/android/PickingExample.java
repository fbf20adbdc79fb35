package com.ixnenor.odoo.android;

import com.ixnenor.odoo.android.rpc.DomainExp;
import com.ixnenor.odoo.android.rpc.OdooXmlRpcClient;
import com.ixnenor.odoo.android.wh.picking.PackOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Example: lists a picking's pack operations and counts the first one up.
 * Run by name, against a running Odoo server or the stand-in of stubs/ (see README.md):
 * mvn -q test -Dtest=PickingExample -Dodoo.url=... -Dodoo.db=... -Dodoo.user=... -Dodoo.password=... -Dpicking=...
 */
@RunWith(RobolectricTestRunner.class)
public class PickingExample
{
    @Test
    public void run() throws Exception {
        OdooXmlRpcClient client = new OdooXmlRpcClient(System.getProperty("odoo.url"), System.getProperty("odoo.db"),
                System.getProperty("odoo.user"), System.getProperty("odoo.password"));
        System.out.println("Server version: " + client.getVersion());
        System.out.println("User id: " + client.login());
        if (!client.isLoggedIn()) {
            System.out.println("Login failed");
            return;
        }
        Integer picking = Integer.valueOf(System.getProperty("picking"));
        Integer[] ids = client.search("stock.pack.operation", new Object[]{DomainExp.expr("picking_id", "=", picking)});
        PackOperation[] operations = PackOperation.read(client, ids);
        for (PackOperation op : operations) {
            System.out.println(String.format("%s [%s] total %s, done %s, remaining %s", op.productDescription(),
                    op.productBarcode(), op.total(), op.done(), op.remaining()));
        }
        if (operations.length > 0) {
            operations[0].increase();
            System.out.println(String.format("Counted %s: done %s, remaining %s", operations[0].productDescription(),
                    operations[0].done(), operations[0].remaining()));
        }
    }
}
