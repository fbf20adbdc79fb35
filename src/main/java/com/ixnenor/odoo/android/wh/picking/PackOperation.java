/*
 * Wraps one pack operation record read over XML-RPC, adds its product barcode from a second read,
 * and keeps a done count that callers step by one. read() fetches the operation records, collects
 * each one's product id, then reads those products and matches barcodes by id. Missing quantities
 * count as zero.
 */
package com.ixnenor.odoo.android.wh.picking;

import com.ixnenor.odoo.android.rpc.OdooXmlRpcClient;
import com.ixnenor.odoo.android.rpc.RpcException;

import java.util.Map;

public class PackOperation {
    private Integer     id;
    private Integer     productId;
    private String      productDescription;
    private String      productBarcode;
    private Double      qty;
    private Double      done;

    public PackOperation(Map record) {
        id = (Integer)record.get("id");
        // product_id arrives as an array holding the id then the display name; any other value
        // fails the cast.
        productId = (Integer)((Object[])record.get("product_id"))[0];
        productDescription = (String)((Object[])record.get("product_id"))[1];
        qty = (Double)record.get("product_qty");
        done = (Double)record.get("qty_done");
    }

    public static PackOperation[] read(OdooXmlRpcClient rpcClient, Integer[] ids) throws RpcException {
        Map[] opsOut = rpcClient.read("stock.pack.operation", ids);
        PackOperation[] operations = new PackOperation[opsOut.length];
        Integer[] prodIds = new Integer[opsOut.length];
        for (int i=0; i<opsOut.length; i+=1) {
            PackOperation op = new PackOperation(opsOut[i]);
            operations[i] = op;
            prodIds[i] = op.productId();
        }
        // The same id may appear several times when operations share a product; matching still
        // goes by id.
        Map[] productsOut = rpcClient.read("product.product", prodIds);
        for (PackOperation op : operations) {
            for (Map prod : productsOut) {
                // An operation with no matching product record keeps a null barcode.
                if (((Integer)prod.get("id")).equals(op.productId())) {
                    op.productBarcode = (String)prod.get("barcode");
                    break;
                }
            }
        }
        return operations;
    }

    public Integer productId() {
        return productId;
    }
    public String productDescription() {
        return productDescription;
    }
    public String productBarcode() {
        return productBarcode;
    }

    public Double total() {
        if (qty == null) qty = new Double(0.0);
        return qty;
    }

    public Double done() {
        if (done == null) done = new Double(0.0);
        return done;
    }

    /**
     * With a total of 5.0 and a done of 2.0, this gives 3.0.
     */
    public Double remaining() {
        return total() - done();
    }

    /**
     * Done is not capped at total(), so remaining() can go negative.
     */
    public void increase() {
        done = new Double(done() + 1.0);
    }

    public void decrease() {
        done = new Double(done() - 1.0);
    }

    public void reset() {
        done = new Double(0.0);
    }
}
