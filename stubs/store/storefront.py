"""Stand-in for Shopify's Storefront API (GraphQL) of the Shopify sample store.

server.py hands every POST to /api/graphql here (token already checked, under its lock):
handle(state, store, body, token) with the body the com.shopify.buy3 stand-in sends,
{"operation": <root field>, "args": {...}, "selection": {field: true | {...}, "_args": {...}}},
and returns {"data": {<operation>: ...}} trimmed to the selection, or {"errors": [{"message"}]}.
Customers and their addresses are the store's (store["customers"], shared with /v1/login);
access tokens and checkouts live in state["storefront"]. Prices come from the catalogue's
variants (no more than in stock), shipping rates from store["shipping"], discount codes from
store["discounts"] ({code, percent | amount}).
"""

import secrets
from datetime import datetime, timedelta, timezone

import server


def handle(state, store, body, token):
    operation = body.get('operation')
    answer = OPERATIONS.get(operation)
    if answer is None:
        return {'errors': [{'message': "Field '%s' doesn't exist on type 'QueryRoot' or 'Mutation'" % operation}]}
    sf = state.setdefault('storefront', {'tokens': {}, 'checkouts': {}, 'recover_emails': []})
    result = answer(sf, store, state, body.get('args') or {})
    return {'data': {operation: _pick(result, body.get('selection'))}}


def checkout_page(state, key):
    """The page a checkout's webUrl shows: its lines and totals; None for an unknown checkout."""
    checkout = state.get('storefront', {}).get('checkouts', {}).get(GID + 'Checkout/' + key)
    if checkout is None:
        return None
    store = checkout['store']
    view = _checkout_view(checkout)
    rows = [(line['title'], line['quantity'], server.money(store, line['price'] * line['quantity'])) for line in checkout['lines']]
    rows += [('Shipping: ' + checkout['shipping']['title'], '', server.money(store, float(checkout['shipping']['price'])))] if checkout['shipping'] else []
    rows += [('Discount: ' + checkout['discount']['code'], '', '-' + server.money(store, _discount(checkout)))] if checkout['discount'] else []
    return server.html('Checkout', rows, '<p>Total: %s</p>' % server.money(store, float(view['totalPrice'])))[2]


# ---- helpers ----

GID = 'gid://shopify/'


def _user_errors(field, message):
    return [{'field': field, 'message': message}]


def _payload(**fields):
    fields.setdefault('userErrors', [])
    fields['customerUserErrors'] = fields['userErrors']
    return fields


def _pick(value, selection):
    """Keep only the selected fields; "_args": {"first": n} keeps a connection's first n edges."""
    if isinstance(value, list):
        return [_pick(v, selection) for v in value]
    if not isinstance(value, dict) or not isinstance(selection, dict):
        return value
    picked = {}
    for name, sub in selection.items():
        if name == '_args':
            continue
        field = value.get(name)
        first = sub.get('_args', {}).get('first') if isinstance(sub, dict) else None
        if first is not None and isinstance(field, dict) and 'edges' in field:
            field = dict(field, edges=field['edges'][:first])
        picked[name] = _pick(field, sub)
    return picked


# ---- customers (the store's, in its own field names) ----

ADDRESS_FIELDS = {'firstName': 'first_name', 'lastName': 'last_name', 'address1': 'address1', 'address2': 'address2',
                  'city': 'city', 'province': 'province', 'country': 'country', 'zip': 'zip', 'phone': 'phone'}


def _address_view(a):
    view = {key: a.get(name, '') for key, name in ADDRESS_FIELDS.items()}
    view['id'] = GID + 'MailingAddress/' + a['id']
    view['name'] = ('%s %s' % (view['firstName'], view['lastName'])).strip()
    return view


def _customer_view(c):
    addresses = c.get('addresses', [])
    default = [a for a in addresses if a['id'] == c.get('default_address')]
    return {'id': GID + 'Customer/' + c['id'], 'email': c['email'], 'firstName': c.get('first_name', ''),
            'lastName': c.get('last_name', ''), 'phone': c.get('phone') or None,
            'defaultAddress': _address_view(default[0]) if default else None,
            'addresses': {'edges': [{'node': _address_view(a)} for a in addresses]}}


def _by_email(store, email):
    found = [c for c in store['customers'] if c['email'].lower() == (email or '').strip().lower()]
    return found[0] if found else None


def _by_token(sf, store, token):
    return _by_email(store, sf['tokens'].get(token)) if token in sf['tokens'] else None


def _set_address(a, fields):
    for key, name in ADDRESS_FIELDS.items():
        if key in fields:
            a[name] = fields[key] or ''


def customer_create(sf, store, state, args):
    data = args.get('input') or {}
    email, password = (data.get('email') or '').strip(), data.get('password') or ''
    if '@' not in email:
        return _payload(customer=None, userErrors=_user_errors(['input', 'email'], 'Email is invalid'))
    if len(password) < 5:
        return _payload(customer=None, userErrors=_user_errors(['input', 'password'], 'Password is too short (minimum is 5 characters)'))
    if _by_email(store, email):
        return _payload(customer=None, userErrors=_user_errors(['input', 'email'], 'Email has already been taken'))
    c = {'id': server.new_id(state, store['appid'][0]), 'email': email, 'password': password, 'first_name': data.get('firstName') or '',
         'last_name': data.get('lastName') or '', 'phone': '', 'accepts_marketing': bool(data.get('acceptsMarketing')),
         'tags': [], 'addresses': []}
    store['customers'].append(c)
    return _payload(customer=_customer_view(c))


def customer_access_token_create(sf, store, state, args):
    data = args.get('input') or {}
    c = _by_email(store, data.get('email'))
    if c is None or c['password'] != data.get('password'):
        return _payload(customerAccessToken=None, userErrors=_user_errors(['input'], 'Unidentified customer'))
    token = secrets.token_hex(16)
    sf['tokens'][token] = c['email']
    expires = (datetime.now(timezone.utc) + timedelta(days=30)).strftime('%Y-%m-%dT%H:%M:%SZ')
    return _payload(customerAccessToken={'accessToken': token, 'expiresAt': expires})


def customer(sf, store, state, args):
    c = _by_token(sf, store, args.get('customerAccessToken'))
    return _customer_view(c) if c else None


def _bad_token():
    return _user_errors(['customerAccessToken'], 'Customer access token is invalid')


def customer_update(sf, store, state, args):
    c = _by_token(sf, store, args.get('customerAccessToken'))
    if c is None:
        return _payload(customer=None, userErrors=_bad_token())
    data = args.get('customer') or {}
    for key, name in (('firstName', 'first_name'), ('lastName', 'last_name'), ('phone', 'phone'), ('acceptsMarketing', 'accepts_marketing')):
        if key in data:
            c[name] = data[key]
    return _payload(customer=_customer_view(c))


def customer_recover(sf, store, state, args):
    c = _by_email(store, args.get('email'))
    if c is None:
        return _payload(userErrors=_user_errors(['email'], 'Could not find customer'))
    sf['recover_emails'].append(c['email'])  # the password reset mail that would go out
    return _payload()


def customer_address_create(sf, store, state, args):
    c = _by_token(sf, store, args.get('customerAccessToken'))
    if c is None:
        return _payload(customerAddress=None, userErrors=_bad_token())
    a = {'id': server.new_id(state, 'a')}
    _set_address(a, args.get('address') or {})
    c.setdefault('addresses', []).append(a)
    if not c.get('default_address'):
        c['default_address'] = a['id']
    return _payload(customerAddress=_address_view(a))


def _address_of(sf, store, args):
    c = _by_token(sf, store, args.get('customerAccessToken'))
    if c is None:
        return None, None, _bad_token()
    found = [a for a in c.get('addresses', []) if GID + 'MailingAddress/' + a['id'] == args.get('id')]
    return c, (found[0] if found else None), _user_errors(['id'], 'Address does not exist')


def customer_address_update(sf, store, state, args):
    c, a, errors = _address_of(sf, store, args)
    if a is None:
        return _payload(customerAddress=None, userErrors=errors)
    _set_address(a, args.get('address') or {})
    return _payload(customerAddress=_address_view(a))


def customer_address_delete(sf, store, state, args):
    c, a, errors = _address_of(sf, store, args)
    if a is None:
        return _payload(deletedCustomerAddressId=None, userErrors=errors)
    c['addresses'].remove(a)
    if c.get('default_address') == a['id']:
        c['default_address'] = c['addresses'][0]['id'] if c['addresses'] else None
    return _payload(deletedCustomerAddressId=args['id'])


# ---- checkouts ----

def _subtotal(checkout):
    return sum(line['price'] * line['quantity'] for line in checkout['lines'])


def _shipping_rates(checkout):
    return [{'handle': r['handle'], 'title': r['title'], 'price': server.f2(r['price'])} for r in checkout['store'].get('shipping', [])]


def _discount(checkout):
    subtotal, code = _subtotal(checkout), checkout['discount']
    return min(subtotal, subtotal * code['percent'] / 100 if 'percent' in code else code['amount']) if code else 0


def _checkout_view(checkout):
    total = _subtotal(checkout) - _discount(checkout) + (float(checkout['shipping']['price']) if checkout['shipping'] else 0)
    return {'id': checkout['id'], 'webUrl': checkout['webUrl'], 'note': checkout['note'], 'email': checkout['email'],
            'requiresShipping': True, 'subtotalPrice': server.f2(_subtotal(checkout)), 'totalTax': '0.00',
            'totalPrice': server.f2(total), 'paymentDue': server.f2(total), 'shippingLine': checkout['shipping']}


def checkout_create(sf, store, state, args):
    data = args.get('input') or {}
    lines = []
    for i, item in enumerate(data.get('lineItems') or []):
        p, v = server.find_variant(store, str(item.get('variantId')))
        n = int(item.get('quantity') or 0)
        field = ['input', 'lineItems', str(i)]
        if p is None:
            return _payload(checkout=None, userErrors=_user_errors(field + ['variantId'], 'Variant is invalid'))
        if n < 1:
            return _payload(checkout=None, userErrors=_user_errors(field + ['quantity'], 'Quantity must be greater than or equal to 1'))
        if not v.get('untracked') and v['qty'] < n:
            return _payload(checkout=None, userErrors=_user_errors(field + ['quantity'], 'Not enough items available. Only %d left.' % v['qty']))
        title = p['title'] + ('' if not v['opts'] else ' (%s)' % server.vtitle(v))
        lines.append({'variantId': v['id'], 'title': title, 'price': v['price'], 'quantity': n,
                      'customAttributes': item.get('customAttributes') or []})
    key = secrets.token_hex(8)
    checkout = {'id': GID + 'Checkout/' + key, 'webUrl': '%s/checkouts/%s' % (state['base_url'], key), 'store': store,
                'email': data.get('email'), 'note': data.get('note'), 'shippingAddress': data.get('shippingAddress'),
                'lines': lines, 'shipping': None, 'discount': None, 'polls': 0}
    sf['checkouts'][checkout['id']] = checkout
    return _payload(checkout=_checkout_view(checkout))


def node(sf, store, state, args):
    checkout = sf['checkouts'].get(args.get('id'))
    if checkout is None:
        return None
    view = _checkout_view(checkout)
    # Rates take a moment: the first poll of a checkout finds them not ready (the app polls again).
    ready = checkout['polls'] > 0
    checkout['polls'] += 1
    view['availableShippingRates'] = {'ready': ready, 'shippingRates': _shipping_rates(checkout) if ready else None}
    return view


def checkout_shipping_line_update(sf, store, state, args):
    checkout = sf['checkouts'].get(args.get('checkoutId'))
    if checkout is None:
        return _payload(checkout=None, userErrors=_user_errors(['checkoutId'], 'Checkout does not exist'))
    rates = [r for r in _shipping_rates(checkout) if r['handle'] == args.get('shippingRateHandle')]
    if not rates:
        return _payload(checkout=None, userErrors=_user_errors(['shippingRateHandle'], 'Shipping rate is invalid'))
    checkout['shipping'] = rates[0]
    return _payload(checkout=_checkout_view(checkout))


def checkout_discount_code_apply(sf, store, state, args):
    checkout = sf['checkouts'].get(args.get('checkoutId'))
    if checkout is None:
        return _payload(checkout=None, userErrors=_user_errors(['checkoutId'], 'Checkout does not exist'))
    code = [d for d in store.get('discounts', []) if d['code'].upper() == (args.get('discountCode') or '').strip().upper()]
    if not code:
        return _payload(checkout=None, userErrors=_user_errors(['discountCode'], 'Unable to find a valid discount matching the code entered'))
    checkout['discount'] = code[0]
    return _payload(checkout=_checkout_view(checkout))


OPERATIONS = {
    'customerCreate': customer_create,
    'customerAccessTokenCreate': customer_access_token_create,
    'customer': customer,
    'customerUpdate': customer_update,
    'customerRecover': customer_recover,
    'customerAddressCreate': customer_address_create,
    'customerAddressUpdate': customer_address_update,
    'customerAddressDelete': customer_address_delete,
    'checkoutCreate': checkout_create,
    'node': node,
    'checkoutShippingLineUpdate': checkout_shipping_line_update,
    'checkoutDiscountCodeApply': checkout_discount_code_apply,
}
