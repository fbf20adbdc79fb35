package com.ixnenor.odoo.android.rpc;

/** Thrown when a call to the Odoo XML RPC server fails or returns an unexpected reply.
 */
public class RpcException extends Exception
{
    public RpcException(String message) {
        super(message);
    }

    public RpcException(String message, Throwable cause) {
        super(message, cause);
    }
}
