/*
 * Checks OdooXmlRpcClient against the stub server shared by the whole class. It covers the version
 * query, a failed connection, login with right and wrong passwords, the need for a uid before
 * model calls, and search and read over the stub's records. Each test builds its own client, so
 * login state never carries from one test to another.
 */
package com.ixnenor.odoo.android.rpc;

import com.ixnenor.odoo.android.OdooStub;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static com.ixnenor.odoo.android.OdooStub.DATABASE;
import static com.ixnenor.odoo.android.rpc.DomainExp.expr;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OdooXmlRpcClientTest
{
    /**
     * As a class rule the stub starts once for all tests here, not once per test.
     */
    @ClassRule
    public static final OdooStub server = new OdooStub();

    /**
     * The result of login is discarded; tests that depend on it check uid() or isLoggedIn()
     * themselves.
     */
    private OdooXmlRpcClient loggedIn() throws Exception {
        OdooXmlRpcClient client = new OdooXmlRpcClient(server.url(), DATABASE, "admin", "admin");
        client.login();
        return client;
    }

    @Test
    public void getVersionAsksTheServer() throws Exception {
        assertEquals("16.0-stub", new OdooXmlRpcClient(server.url(), DATABASE, "admin", "admin").getVersion());
    }

    @Test
    public void noServerGivesRpcException() throws Exception {
        // No server is started on this freshly chosen port, so getVersion cannot connect and the
        // failure must surface as RpcException.
        OdooXmlRpcClient client = new OdooXmlRpcClient("http://127.0.0.1:" + OdooStub.freePort(), DATABASE, "admin", "admin");
        assertThrows(RpcException.class, client::getVersion);
    }

    @Test
    public void loginGivesTheUserId() throws Exception {
        OdooXmlRpcClient client = loggedIn();
        assertEquals(Integer.valueOf(2), client.uid());
        assertTrue(client.isLoggedIn());
    }

    @Test
    public void wrongPasswordLeavesTheClientLoggedOut() throws Exception {
        OdooXmlRpcClient client = new OdooXmlRpcClient(server.url(), DATABASE, "admin", "wrong");
        // A rejected password is expected to give -1 rather than an exception.
        assertEquals(Integer.valueOf(-1), client.login());
        assertFalse(client.isLoggedIn());
    }

    @Test
    public void callBeforeLoginGivesRpcException() throws Exception {
        OdooXmlRpcClient client = new OdooXmlRpcClient(server.url(), DATABASE, "admin", "admin");
        // login was never called, so the client has no uid and read must throw instead of
        // answering.
        assertThrows(RpcException.class, () -> client.read("product.product", new Integer[]{21}));
    }

    @Test
    public void uidGotElsewhereNeedsNoLogin() throws Exception {
        // This constructor takes the uid 2 in place of a user name, so no login round trip is
        // needed; an empty domain matches every product, ids 21 and 22.
        OdooXmlRpcClient client = new OdooXmlRpcClient(server.url(), DATABASE, 2, "admin");
        assertTrue(client.isLoggedIn());
        assertArrayEquals(new Integer[]{21, 22}, client.search("product.product", new Object[0]));
    }

    @Test
    public void searchMatchesEveryTermOfTheDomain() throws Exception {
        OdooXmlRpcClient client = loggedIn();
        // One term selects operations 11 and 12 of picking 7; adding product 21 narrows that to
        // 11, showing the terms are combined with AND.
        assertArrayEquals(new Integer[]{11, 12},
                client.search("stock.pack.operation", new Object[]{expr("picking_id", "=", 7)}));
        assertArrayEquals(new Integer[]{11},
                client.search("stock.pack.operation", new Object[]{expr("picking_id", "=", 7), expr("product_id", "=", 21)}));
    }

    @Test
    public void readGivesARecordPerId() throws Exception {
        // The checks assume records come back in the order of the requested ids, and a product
        // without a barcode gives null for that key.
        Map[] records = loggedIn().read("product.product", new Integer[]{21, 22});
        assertEquals(2, records.length);
        assertEquals("4006381333931", records[0].get("barcode"));
        assertEquals("Cable Reel", records[1].get("name"));
        assertNull(records[1].get("barcode"));
    }
}
