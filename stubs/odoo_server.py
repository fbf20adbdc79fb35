"""Stand-in for an Odoo server, for the tests and the README's example.

It answers the XML-RPC calls that OdooXmlRpcClient makes, from the JSON data file named on its
command line, on 127.0.0.1 only:
    python3 stubs/odoo_server.py stubs/odoo_data.json 8069
"""
import json
import sys
from xmlrpc.client import Fault
from xmlrpc.server import MultiPathXMLRPCServer, SimpleXMLRPCDispatcher, SimpleXMLRPCRequestHandler


class Handler(SimpleXMLRPCRequestHandler):
    rpc_paths = ('/xmlrpc/2/common', '/xmlrpc/2/object')


def main(data_file, port):
    with open(data_file) as f:
        data = json.load(f)

    def user_id(db, key, value, password):
        # the id of the user of this database whose key (login or id) and password match, else False
        for user in data['users']:
            if db == data['database'] and user[key] == value and user['password'] == password:
                return user['id']
        return False

    def holds(record, term):
        field, op, expected = term
        # a many2one field is stored as [id, name] and compares by its id
        actual = record.get(field)
        if isinstance(actual, list):
            actual = actual[0]
        if op == '=':
            return actual == expected
        if op == '!=':
            return actual != expected
        if op == 'in':
            return actual in expected
        raise Fault(2, 'Unknown operator %r' % op)

    def search(records, domain):
        return [r['id'] for r in records if all(holds(r, term) for term in domain)]

    def read(records, ids):
        return [r for r in records if r['id'] in ids]

    def execute_kw(db, uid, password, model, method, args):
        if not user_id(db, 'id', uid, password):
            raise Fault(3, 'Access denied')
        if model not in data['models']:
            raise Fault(2, 'Unknown model %r' % model)
        methods = {'search': search, 'read': read}
        if method not in methods:
            raise Fault(2, 'Unknown method %r' % method)
        return methods[method](data['models'][model], args[0])

    common = SimpleXMLRPCDispatcher()
    common.register_function(lambda: data['version'], 'version')
    common.register_function(lambda db, login, password, context: user_id(db, 'login', login, password), 'authenticate')
    objects = SimpleXMLRPCDispatcher()
    objects.register_function(execute_kw, 'execute_kw')

    server = MultiPathXMLRPCServer(('127.0.0.1', port), Handler, logRequests=False)
    server.add_dispatcher('/xmlrpc/2/common', common)
    server.add_dispatcher('/xmlrpc/2/object', objects)
    server.serve_forever()


if __name__ == '__main__':
    main(sys.argv[1], int(sys.argv[2]))
