#!/usr/bin/env python3
# Stand-in for the store's servers, which can't be had here: the app's API (AppConfig.baseUrl and
# apiBaseUrl) and, for the Shopify sample store, its Storefront endpoint (shopifyDomain = this
# server's host:port). One HTTP server on 127.0.0.1 that answers from the sample stores in data/
# (one JSON file per store, merged over data/_base.json) and from what earlier calls stored (in
# memory, for this run).
#   python3 stubs/store/server.py [--port N] [--data DIR]     (port 8765 by default; 0 = a free port)
# The first stdout line is "listening on http://127.0.0.1:<port>".
#
# Storefront hook: POST /api/graphql -> storefront.handle(state, store, body, token) in
# stubs/store/storefront.py, which returns
# {"data": {...}} or {"errors": [{"message": ...}]}. All handling is serialized by one lock.
#   body:  the request JSON ({"operation": ..., "args": {...}, ...}); token: the
#          X-Shopify-Storefront-Access-Token header. store: the Shopify store whose
#          config.apidata.shopify_storefront_accesstoken is the token (other token: 401), or the only
#          Shopify store when no token is sent.
#   store: the loaded store, a mutable dict shared with the API paths below:
#     appid, name, platform, money ("$"), storeUrl, config (storedata), shipping [{handle, title, price}],
#     discounts [{code, percent | amount}], collections [{id, handle, title, parent, products: [ids]}],
#     products [{id, handle, title, vendor, type, tags, desc, created, images: [rrggbb], options: [{name,
#       values}], variants: [{id, opts: [values], price, compare?, qty, untracked?}]}],
#     customers [{id, email, password, first_name, last_name, phone, tags, default_address: address id,
#       addresses: [{id, first_name, last_name, address1, address2, city, province, country, zip, phone}]}]
#       (/v1/register appends here, /v1/login reads here),
#     orders [{id, customer, created, status, lines: [[variant id, qty]], total?}] (/v2/get_orders reads).
#   state: a dict for this run; state["host"] / state["base_url"] are the current request's host:port /
#     http://host:port, state["seq"] a counter (new_id); keep your own keys in it (e.g. "storefront").
#   GET /checkouts/<key> (a checkout's webUrl) shows storefront.checkout_page(state, key): HTML, None = 404.
#   Helpers (import server): find_variant(store, vid) -> (product, variant) or (None, None),
#     new_id(state, prefix), customer_json(store, customer) (the /v1/login reply), lines_total(store, lines).
#   GET /cart/<vid:qty,...> (Shopify cart permalink on shopDomain) shows those lines and their total.
# KartRocket and WooCommerce stores get a storeUrl on this server (http://host:port/<appid>), where their web
# cart pages are served; their carts are kept per visitor (the "sid" session cookie, as a browser keeps it).
import argparse, base64, importlib, json, math, os, re, struct, sys, threading, zlib
from datetime import date, datetime, timezone
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote_plus, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
STORES, STATE, LOCK = {}, {"seq": 5000, "carts": {}}, threading.RLock()
JSON = 'application/json'


class Fail(Exception):
    def __init__(self, code, msg):
        Exception.__init__(self, msg)
        self.code, self.msg = code, msg


def merge(base, over):
    if isinstance(base, dict) and isinstance(over, dict):
        out = dict(base)
        for k, v in over.items():
            out[k] = merge(base.get(k), v)
        return out
    return over


def load(folder):
    base = {}
    if os.path.exists(os.path.join(folder, '_base.json')):
        base = json.load(open(os.path.join(folder, '_base.json'), encoding='utf-8'))
    for f in sorted(os.listdir(folder)):
        if f.endswith('.json') and not f.startswith('_'):
            s = json.loads(json.dumps(merge(base, json.load(open(os.path.join(folder, f), encoding='utf-8')))))
            s.pop('_comment', None)
            STORES[s['appid'].lower()] = s


def new_id(state, prefix=''):
    state['seq'] += 1
    return '%s%d' % (prefix, state['seq'])


def store(q):
    s = STORES.get(str(q.get('appid', '')).lower())
    if not s:
        raise Fail(404, 'invalid appid')
    return s


# ---- catalogue -------------------------------------------------------------------------------
def img(h, size=''):
    return '/img/%s%s.png' % (h, size)


def f2(x):
    return '%.2f' % x


def money(s, x):
    return s.get('money', '') + format(x, ',.2f')


def purl(s, p):
    return s['storeUrl'] + '/products/' + p['handle']


def avail(v):
    return bool(v.get('untracked')) or v['qty'] > 0


def stock(p):  # None: not counted (always available)
    if any(v.get('untracked') for v in p['variants']):
        return None
    return sum(max(v['qty'], 0) for v in p['variants'])


def sku(p, v):
    return v.get('sku') or ('%s-%s' % (p['handle'][:3], v['id'])).upper()


def vtitle(v):
    return ' / '.join(v['opts']) or 'Default Title'


def nid(x):
    return int(x) if str(x).isdigit() else x


def visible(s, ids=None):
    ps = [p for p in s['products'] if p.get('published', True) or s['platform'] == 'Shopify']
    if ids is None:
        return ps
    return [p for i in ids for p in ps if p['id'] == i]


def find(s, pid=None, handle=None):
    for p in s['products']:
        if p.get('published', True) and ((pid and p['id'] == pid) or (handle and p['handle'] == handle)):
            return p
    raise Fail(404, 'no such product')


def find_variant(s, vid):
    for p in s['products']:
        for v in p['variants']:
            if v['id'] == str(vid):
                return p, v
    return None, None


def coll(s, cid=None, handle=None):
    for c in s['collections']:
        if (cid and c['id'] == cid) or (handle and c['handle'] == handle):
            return c
    raise Fail(404, 'no such collection')


def generic(s, p):  # the shape JsonParser.parseProducts reads (home lists, fetchProducts/withID)
    v, q = p['variants'][0], stock(p)
    o = {"productId": p['id'], "productName": p['title'], "handle": p['handle'], "imageUrl": img(p['images'][0]),
         "sellingPrice": v['price'], "retailPrice": v.get('compare', v['price']), "url": purl(s, p),
         "hasOptions": bool(p['options']) or s['platform'] == 'Shopify'}  # a Shopify product sells through a variant
    if q is not None:
        o['quantity'] = q
    if p.get('discounts'):
        o['discounts'] = [{"quantity": str(d['quantity']), "price": f2(d['price'])} for d in p['discounts']]
    return o


def shopify(s, p, detail):
    vs = []
    for i, v in enumerate(p['variants']):
        o = {"id": nid(v['id']), "product_id": nid(p['id']), "title": vtitle(v), "price": f2(v['price']),
             "compare_at_price": f2(v['compare']) if 'compare' in v else None, "sku": sku(p, v), "position": i + 1,
             "inventory_management": None if v.get('untracked') else 'shopify', "inventory_policy": 'deny',
             "inventory_quantity": v['qty']}
        for j, val in enumerate(v['opts'] or ['Default Title']):
            o['option%d' % (j + 1)] = val
        vs.append(o)
    ims = [{"id": nid(p['id']) * 10 + i if str(p['id']).isdigit() else i + 1, "position": i + 1, "src": img(h), "alt": None,
            "variant_ids": [nid(v['id']) for v in p['variants'] if v.get('img') == i]} for i, h in enumerate(p['images'])]
    opts = p['options'] or [{"name": "Title", "values": ["Default Title"]}]
    return {"id": nid(p['id']), "title": p['title'], "handle": p['handle'], "body_html": p['desc'], "vendor": p['vendor'],
            "product_type": p['type'], "tags": ', '.join(p['tags']), "created_at": p['created'] + 'T00:00:00Z',
            "published_at": p['created'] + 'T00:00:00Z' if p.get('published', True) else None,
            "options": [dict(o, position=i + 1) for i, o in enumerate(opts)], "variants": vs, "images": ims,
            "image": ims[0] if ims else None, "dispatchTime": p.get('dispatch', '2-3 days')}


def storehippo(s, p, detail):
    v, q = p['variants'][0], stock(p)
    o = {"_id": p['id'], "name": p['title'], "sku": sku(p, v), "alias": p['handle'], "seller": p['vendor'],
         "price": f2(v['price']), "compare_price": f2(v.get('compare', v['price'])), "options": p['options'],
         "images": [{"image": h + '.png'} for h in p['images']], "description": p['desc'], "href": purl(s, p)}
    if detail:
        o.update(inventory_management='none' if q is None else 'track', inventory_quantity=str(q or 0))
    else:
        o['inventory_quantity'] = q or 0
    return o


def opencart(s, p, detail):
    v0 = p['variants'][0]
    base, reg, q = v0['price'], v0.get('compare'), stock(p) or 0
    opts = []
    for i, op in enumerate(p['options']):
        vals = []
        for j, val in enumerate(op['values']):
            vv = [v for v in p['variants'] if v['opts'][i] == val]
            d = min(v['price'] for v in vv) - base if vv else 0
            vals.append({"name": val, "image": "", "option_value_id": str(100 * (i + 1) + j),
                         "product_option_value_id": '%s%d%d' % (p['id'], i, j), "price_prefix": '+' if d >= 0 else '-',
                         "quantity": str(sum(max(v['qty'], 0) for v in vv)), "price": money(s, abs(d)) if d else False})
        opts.append({"name": op['name'], "option_id": str(i + 1), "product_option_id": '%s%d' % (p['id'], i),
                     "type": "select", "required": "1", "option_value": vals})
    o = {"id": p['id'], "name": p['title'], "sku": sku(p, v0), "vendor": p['vendor'], "image": img(p['images'][0]),
         "images": [img(h) for h in p['images']], "price": money(s, reg or base), "special": money(s, base) if reg else False,
         "options": opts, "description": p['desc'], "quantity": str(q) if detail else q}
    if detail:
        o.update(model=p['handle'].upper(), points="0", reward="0", href=purl(s, p),
                 attribute_groups=[{"name": "Details", "attribute": p['attrs']}] if p.get('attrs') else [],
                 discounts=[{"quantity": str(d['quantity']), "price": money(s, d['price'])} for d in p.get('discounts', [])])
    return o


def kr_option(p, v):  # a KartRocket variant as its checkout "option" names it: {option id: value id}
    return {str(i + 1): str(100 * (i + 1) + op['values'].index(x)) for i, (op, x) in enumerate(zip(p['options'], v['opts']))}


def kartrocket(s, p, detail):
    v0 = p['variants'][0]
    vs = [{"id": v['id'], "option": kr_option(p, v), "title": vtitle(v), "sku": sku(p, v), "mrp": f2(v.get('compare', v['price'])),
           "selling_price": f2(v['price']), "quantity": v['qty']} for v in p['variants']] if p['options'] else []
    return {"id": p['id'], "name": p['title'], "url": purl(s, p), "description": p['desc'], "sku": sku(p, v0),
            "brand": p['vendor'], "image": img(p['images'][0]), "images": [img(h) for h in p['images']],
            "price": f2(v0['price']), "mrp": f2(v0.get('compare', v0['price'])), "selling_price": f2(v0['price']),
            "quantity": stock(p) or 0, "variants": vs}


def woocommerce(s, p, detail):
    def price(v):
        reg = v.get('compare')
        return {"price": f2(v['price']), "regular_price": f2(reg or v['price']), "sale_price": f2(v['price']) if reg else ""}

    def stk(v, n):
        return {"stock_status": 'instock' if v else 'outofstock', "stock_quantity": n}
    o = {"id": nid(p['id']), "name": p['title'], "slug": p['handle'], "permalink": purl(s, p), "sku": sku(p, p['variants'][0]),
         "type": 'variable' if p['options'] else 'simple', "description": p['desc'], "short_description": "",
         "images": [{"id": i + 1, "src": img(h), "alt": ""} for i, h in enumerate(p['images'])],
         "attributes": [{"id": i + 1, "name": op['name'], "options": op['values'], "variation": True} for i, op in enumerate(p['options'])],
         "variations": [dict(price(v), id=nid(v['id']), **stk(avail(v), None if v.get('untracked') else v['qty']),
                             attributes=[{"name": op['name'], "option": x} for op, x in zip(p['options'], v['opts'])],
                             image={"src": img(p['images'][v.get('img', 0)])}) for v in p['variants']] if p['options'] else []}
    o.update(price(p['variants'][0]), **stk(any(avail(v) for v in p['variants']), stock(p)))
    return o


PLATFORMS = {"Shopify": shopify, "StoreHippo": storehippo, "Opencart": opencart, "KartRocket": kartrocket,
             "WooCommerce": woocommerce}


def reply(s, key, val):
    o = {"status": "success", key: val}
    if s['platform'] == 'StoreHippo':
        o['fileBaseUrl'] = '/img/'
    return o


# ---- search, filters, sort -------------------------------------------------------------------
def values(p, alias):
    fixed = {'vendor': [p['vendor']], 'type': [p['type']], 'tag': p['tags']}
    return fixed.get(alias) or [x for op in p['options'] if op['name'].lower() == alias for x in op['values']]


def buckets(s):
    b = s['priceBuckets']
    return list(zip(b, b[1:] + [None]))


def in_range(p, lo, hi):
    x = p['variants'][0]['price']
    return x >= float(lo or 0) and (hi in (None, '') or x < float(hi))


def in_price(p, val):  # "0-25", "100-", or a price facet's JSON text {"from": 0, "to": 25, ...}
    if isinstance(val, str) and val.startswith('{'):
        val = json.loads(val)
    if isinstance(val, dict):
        return in_range(p, val.get('from'), val.get('to'))
    lo, _, hi = str(val).partition('-')
    return in_range(p, lo, hi)


def parse_filter(f):  # "alias:v1|v2;alias2:v3" or JSON {"alias": ["v1", ...]}
    f = (f or '').strip()
    if f.startswith('{'):
        return {k.lower(): v if isinstance(v, list) else [v] for k, v in json.loads(f).items()}
    out = {}
    for part in f.split(';'):
        if ':' in part:
            a, v = part.split(':', 1)
            out.setdefault(a.strip().lower(), []).extend(x.strip() for x in v.split('|') if x.strip())
    return out


def matches(p, flt):
    for a, vals in flt.items():
        have = [h.lower() for h in values(p, a)]
        if not any(in_price(p, v) if a == 'price' else str(v).lower() in have for v in vals):
            return False
    return True


def facets(s, ps):
    groups = {}
    for p in ps:
        for a, t in [('vendor', 'Vendor'), ('type', 'Type')] + [(op['name'].lower(), op['name']) for op in p['options']]:
            g = groups.setdefault(a, (t, {}))[1]
            for v in values(p, a):
                g[v] = g.get(v, 0) + 1
    prices = [(lo, hi, sum(in_range(p, lo, hi) for p in ps)) for lo, hi in buckets(s)]
    if s['platform'] in ('Shopify', 'WooCommerce'):
        fl = [{"title": t, "alias": a, "values": [{"name": v, "alias": v, "count": n} for v, n in g.items()]}
              for a, (t, g) in groups.items()]
        pv = [{"name": money(s, lo) + (' - ' + money(s, hi) if hi else '+'), "alias": '%g-%s' % (lo, '%g' % hi if hi else ''),
               "count": n} for lo, hi, n in prices if n]
        return {"filters": fl + [{"title": "Price", "alias": "price", "values": pv}]}
    fc = {a: g for a, (t, g) in groups.items()}
    fc['price'] = [dict({"from": lo, "count": n}, **({"to": hi} if hi else {})) for lo, hi, n in prices if n]
    return {"facets": fc}


def sort(ps, key):
    k = (key or '').lower().replace('_', '-').replace('ending', '').replace('name', 'title')
    k = {'newest': 'created-desc', 'oldest': 'created-asc'}.get(k, k)
    f, _, d = k.rpartition('-')
    fn = {'price': lambda p: p['variants'][0]['price'], 'title': lambda p: p['title'].lower(),
          'created': lambda p: p['created']}.get(f)
    return sorted(ps, key=fn, reverse=d == 'desc') if fn and d in ('asc', 'desc') else ps


def products(r):
    s, q = store(r.q), r.q
    if q.get('collectionid'):
        ps = visible(s, coll(s, q['collectionid'])['products'])
    elif q.get('handle'):
        ps = visible(s, coll(s, handle=q['handle'])['products'])
    else:
        words = q.get('q', '').lower().split()
        ps = [p for p in visible(s) if all(w in ' '.join([p['title'], p['vendor'], p['type'], p['handle']] + p['tags']).lower()
                                           for w in words)]
    flt = parse_filter(q.get('filter'))
    groups = facets(s, [p for p in ps if p.get('published', True)])  # what the shop shows
    ps = sort([p for p in ps if matches(p, flt)], q.get('sort'))
    size, page = int(q.get('limit') or s['pageSize']), max(1, int(q.get('page') or 1))
    o = reply(s, 'products', [PLATFORMS[s['platform']](s, p, False) for p in ps[(page - 1) * size:page * size]])
    o.update(groups, page=page, count=len(ps), pages=math.ceil(len(ps) / size), hasFilter=bool(flt))
    return o


def product(r):
    s = store(r.q)
    return reply(s, 'product', PLATFORMS[s['platform']](s, find(s, r.q.get('productid'), r.q.get('handle')), True))


def by_ids(r):
    s = store(r.q)
    ids = [i for i in re.split(r'[,;| ]+', r.q.get('ids', '')) if i]
    return {"status": "success", "products": [generic(s, p) for p in visible(s, ids) if p.get('published', True)]}


def reviews(r):
    s = store(r.q)
    p = find(s, r.q.get('productid'))
    rs = s['reviews'].get(p['id'], [])
    avg = sum(x['rating'] for x in rs) / len(rs) if rs else 0
    return {"status": "success", "productid": p['id'], "rating": '%.1f' % avg, "count": len(rs), "reviews": rs}


# ---- store config and apps -------------------------------------------------------------------
def storedata(r):
    s = store(r.q)
    c = json.loads(json.dumps(s['config']).replace('{name}', s['name']).replace('{appid}', s['appid']))
    c.update(appid=s['appid'], name=s['name'], platform=s['platform'], storeUrl=s['storeUrl'], priceFormat=s['priceFormat'])
    if s['platform'] == 'Shopify':
        c['apidata']['shopifyDomain'] = r.host
    if s['platform'] in ('KartRocket', 'WooCommerce'):  # their web cart and checkout pages are served here
        c['storeUrl'] = 'http://%s/%s' % (r.host, s['appid'])
    for page in c.get('pages', {}).values():
        for a in page.get('addons', []):
            cid = a.get('config', {}).get('collection')
            if cid and a['type'] in ('grid', 'horizontalProductsList'):
                col = coll(s, cid)
                ps = [p for p in visible(s, col['products']) if p.get('published', True)][:a['config'].get('limit', 6)]
                a['data'], a['handle'] = [generic(s, p) for p in ps], col['handle']
    c['categories'] = {"results": [
        {"isActive": col.get('active', True), "parentId": col['parent'], "alias": col['handle'], "type": "collection",
         "categoryId": col['id'], "value": col['id'], "description": col['title'], "image": img(col['image']),
         "name": col['title'], "sort": col['sort']} for col in s['collections']]}
    return c


def app_json(s):
    a = s['app']
    return {"appid": s['appid'], "code": a['code'], "name": s['name'], "email": a['email'], "logo": a['logo'],
            "website": s['storeUrl'], "platform": s['platform'], "desc": a['desc'], "customer_name": a['customer_name']}


def appinfo(r):
    if 'appid' in r.q:
        found = [STORES[i] for i in [r.q['appid'].strip().lower()] if i in STORES]
    elif 'q' in r.q:
        t = r.q['q'].strip().lower()
        found = [s for s in STORES.values() if t and (t in s['name'].lower() or t in s['appid'])]
    else:
        raise Fail(400, 'q or appid is required')
    return {"status": "success", "apps": [app_json(s) for s in found]}


# ---- customers and orders --------------------------------------------------------------------
def customer_json(s, c):
    o = {"status": "success", "id": c['id'], "email": c['email'], "first_name": c.get('first_name', ''),
         "last_name": c.get('last_name', ''), "phone": c.get('phone', ''), "image_url": c.get('image_url', ''),
         "tags": c.get('tags', []), "addresses": c.get('addresses', [])}
    o['name'] = (o['first_name'] + ' ' + o['last_name']).strip()
    d = [a for a in o['addresses'] if a['id'] == c.get('default_address')]
    if d:
        o['default_address'] = d[0]
    return o


def customer(s, cid='', email=''):
    cid = cid.strip()
    try:
        dec = base64.b64decode(cid + '==').decode()
    except Exception:
        dec = ''
    for c in s['customers']:
        if (cid and (cid == c['id'] or cid.endswith('/' + c['id']) or dec.endswith('/' + c['id']))) or \
                (email and c['email'].lower() == email.strip().lower()):
            return c
    raise Fail(404, 'no such customer')


def login(r):
    b = r.json()
    s = store(b if 'appid' in b else r.q)
    c = [c for c in s['customers'] if c['email'].lower() == str(b.get('email', '')).strip().lower()]
    if not c or c[0]['password'] != b.get('password'):
        raise Fail(401, 'Invalid email or password')
    return customer_json(s, c[0])


def register(r):
    b = r.json()
    s = store(b if 'appid' in b else r.q)
    email = str(b.get('email', '')).strip()
    if not re.match(r'[^@\s]+@[^@\s]+\.[^@\s]+$', email) or not b.get('password'):
        raise Fail(400, 'A valid email and a password are required')
    if any(c['email'].lower() == email.lower() for c in s['customers']):
        raise Fail(409, 'Email has already been taken')
    c = {"id": new_id(STATE, s['appid'][0]), "email": email, "password": b['password'], "tags": [], "addresses": []}
    c.update({k: str(b.get(k, '')) for k in ('first_name', 'last_name', 'phone')})
    s['customers'].append(c)
    return customer_json(s, c)


def update_tags(r):
    s = store(r.q)
    c = customer(s, r.q.get('customer_id', ''), r.q.get('email', ''))
    if s['appTag'] not in c['tags']:
        c['tags'].append(s['appTag'])
    return {"status": "success", "customer_id": c['id'], "tags": c['tags']}


def lines_total(s, lines):
    rows, total = [], 0.0
    for vid, n in lines:
        p, v = find_variant(s, vid)
        if p:
            rows.append((p['title'] + ('' if not v['opts'] else ' (%s)' % vtitle(v)), n, money(s, v['price'] * n)))
            total += v['price'] * n
    return rows, total


def order_json(s, o, host):
    total = o['total'] if 'total' in o else lines_total(s, o['lines'])[1]
    return {"order_id": '#' + o['id'], "total_price": f2(total), "created_at": o['created'], "financial_status": o['status'],
            "order_status_url": 'http://%s/order_status?appid=%s&order=%s' % (host, s['appid'], o['id'])}


def orders(r):
    s = store(r.q)
    c = customer(s, r.q.get('customer_id', ''))
    os_ = sorted((o for o in s['orders'] if o['customer'] == c['id']), key=lambda o: o['created'], reverse=True)
    return {"status": "success", "orders": [order_json(s, o, r.host) for o in os_]}


def html(title, rows, foot=''):
    body = ''.join('<tr>%s</tr>' % ''.join('<td>%s</td>' % escape(str(x)) for x in row) for row in rows)
    return (200, 'text/html; charset=utf-8', '<!doctype html><html><head><meta name="viewport" content="width=device-width">'
            '<title>%s</title></head><body><h2>%s</h2><table>%s</table>%s</body></html>' % (escape(title), escape(title), body, foot))


def order_status(r):
    s = store(r.q)
    o = [o for o in s['orders'] if o['id'] == r.q.get('order')]
    if not o:
        raise Fail(404, 'no such order')
    rows, total = lines_total(s, o[0]['lines'])
    return html('%s order #%s: %s' % (s['name'], o[0]['id'], o[0]['status']), rows,
                '<p>Total: %s</p>' % escape(money(s, o[0].get('total', total))))


def only_shopify(q):
    if q.get('appid'):
        return store(q)
    shops = [s for s in STORES.values() if s['platform'] == 'Shopify']
    if len(shops) != 1:
        raise Fail(404, 'no Shopify store')
    return shops[0]


def shopify_cart(r):  # http://<shopDomain>/cart/<variant>:<qty>,...[&note=..][?channel_id=..]
    s = only_shopify(r.q)
    items, _, extra = r.m.group(1).partition('&')
    q = dict(r.q, **{k: v[-1] for k, v in parse_qs(extra).items()})
    lines = []
    for part in filter(None, items.split(',')):
        vid, _, n = part.partition(':')
        if not find_variant(s, vid)[0]:
            raise Fail(404, 'no such variant: ' + vid)
        lines.append((vid, int(n or 1)))
    if not lines:
        raise Fail(404, 'empty cart')
    rows, total = lines_total(s, lines)
    note = ''.join('<p>%s: %s</p>' % (k.title(), escape(q[k])) for k in ('note', 'area') if q.get(k))
    return html(s['name'] + ' checkout', rows, '<p>Total: %s</p>%s' % (escape(money(s, total)), note))


# ---- delivery, notifications, blog -----------------------------------------------------------
def slots(r):
    s, day = store(r.q), r.q.get('day', '')
    try:
        from zoneinfo import ZoneInfo
        tz = ZoneInfo(r.q.get('tz') or 'UTC')
    except Exception:
        tz = timezone.utc
    if re.fullmatch(r'\d{4}-\d\d-\d\d', day):
        d = date.fromisoformat(day)
    else:
        t = float(day)
        d = datetime.fromtimestamp(t / 1000 if t > 1e11 else t, tz).date()
    conf = s['slots']
    open_ = d.isoweekday() in conf['days'] and d.strftime('%m-%d') not in conf['closed']
    return {"status": "success", "date": d.isoformat(), "day": d.strftime('%A'), "slots": conf['times'] if open_ else []}


def areas(r):
    s = store(r.q)
    return {"status": "success", "areas": s['areas'], "config": {"mandatory": s['areasMandatory']}}


def pincode(r):
    s = store(r.q)
    p, pin = find(s, r.q.get('productid')), r.q.get('pincode', '').strip()
    if not re.fullmatch(r'\d{5,6}', pin):
        raise Fail(400, 'invalid pincode')
    rule = [v for k, v in sorted(s['pincodes'].items(), key=lambda kv: -len(kv[0])) if pin.startswith(k)]
    instock = stock(p) is None or stock(p) > 0
    msg = ('Out of stock' if not instock else 'Delivery to %s in %d days' % (pin, rule[0]['days']) if rule
           else 'Delivery is not available at ' + pin)
    data = [{"available": bool(rule) and instock, "message": msg}]
    if rule:
        data.append({"available": rule[0]['cod'], "message": 'Cash on delivery ' + ('available' if rule[0]['cod'] else 'not available')})
    return {"status": "success", "pincode": pin, "available": data[0]['available'], "data": data}


def notifications(r):
    return {"status": "success", "data": store(r.q)['notifications']}


def articles(r):
    s, q = store(r.q), r.q
    if q.get('handle'):
        found = [a for a in s['articles'] if a['handle'] == q['handle']]
        if not found:
            raise Fail(404, 'no such article')
    else:
        blog = [b for b in s['blogs'] if (b['handle'] == q['blog_handle'] if q.get('blog_handle') else b['id'] == q.get('blogId'))]
        if not blog:
            raise Fail(404, 'no such blog')
        found = [a for a in s['articles'] if a['blog'] == blog[0]['id']]
    out = []
    for a in sorted(found, key=lambda a: a['created_at'], reverse=True):
        o = {k: a[k] for k in ('id', 'handle', 'title', 'author', 'created_at', 'body_html')}
        o['blog_id'] = a['blog']
        if a.get('image'):
            o['image'] = {"src": img(a['image'], '_600x300'), "width": 600, "height": 300}
        out.append(o)
    return {"status": "success", "articles": out}


# ---- KartRocket web cart (AppConfig.initPath, the cart_page route) ---------------------------
def kr_init(r):
    return html('Checkout', [], '<p>Session ready.</p>')


def kr_cart(r):
    s = store(r.q)
    lines = visitor_cart(r, s)
    if r.method == 'POST':
        raw = r.raw.decode('utf-8', 'replace').split('payload=', 1)[-1]
        try:
            payload = json.loads(raw)
        except ValueError:
            payload = json.loads(unquote_plus(raw))
        new = []
        for it in payload['products']:
            p = find(s, str(it['product_id']))
            opt = {k: str(x) for k, x in (it.get('option') or {}).items()}
            v = [v for v in p['variants'] if kr_option(p, v) == opt]
            if not v:
                raise Fail(400, p['title'] + ': choose its options')
            new.append([v[0]['id'], int(it.get('quantity', 1))])
        lines[:] = new
    return cart_page(s, 'cart', lines)


# ---- web carts on a KartRocket or WooCommerce storeUrl, kept per visitor --------------------------
def visitor_cart(r, s):  # [[variant id, qty]] of this store for the request's "sid" cookie; no cookie: a new visitor
    m = re.search(r'(?:^|;)\s*sid=(\w+)', r.headers.get('Cookie') or '')
    r.sid = m.group(1) if m else new_id(STATE, 'sid')
    return STATE['carts'].setdefault((s['appid'], r.sid), [])


def cart_page(s, title, lines):
    rows, total = lines_total(s, lines)
    return html('%s %s' % (s['name'], title), rows, '<p>Total: %s</p>' % escape(money(s, total)))


def kr_checkout(r):  # <storeUrl>/index.php?route=checkout/checkout[&mapp=1]
    if r.q.get('route') != 'checkout/checkout':
        raise Fail(404, 'no such route')
    s = store({'appid': r.m.group(1)})
    return cart_page(s, 'checkout', visitor_cart(r, s))


def woo_add(r):  # <storeUrl>/product/: the add-to-cart form (quantity, add-to-cart, product_id, variation_id, attributes)
    s = store({'appid': r.m.group(1)})
    f, lines = {k: v[-1] for k, v in parse_qs(r.raw.decode('utf-8')).items()}, visitor_cart(r, s)
    p, vid = find(s, f['add-to-cart']), f.get('variation_id', 'null')
    v = [v for v in p['variants'] if v['id'] == vid or (vid == 'null' and not p['options'])]
    if not v:
        raise Fail(400, p['title'] + ': choose its options')
    old = [line for line in lines if line[0] == v[0]['id']]
    if old:
        old[0][1] += int(f.get('quantity', 1))
    else:
        lines.append([v[0]['id'], int(f.get('quantity', 1))])
    return cart_page(s, 'cart', lines)


def woo_cart(r):  # <storeUrl>/cart/
    s = store({'appid': r.m.group(1)})
    return cart_page(s, 'cart', visitor_cart(r, s))


# ---- Storefront (GraphQL operations), images -------------------------------------------------
def graphql(r):
    tok = r.headers.get('X-Shopify-Storefront-Access-Token', '')
    shops = [s for s in STORES.values() if s['platform'] == 'Shopify']
    s = [x for x in shops if tok and x['config'].get('apidata', {}).get('shopify_storefront_accesstoken') == tok]
    if not s and (tok or len(shops) != 1):
        return 401, JSON, {"errors": [{"message": "Invalid Storefront access token"}]}
    try:
        sf = importlib.import_module('storefront')
    except ModuleNotFoundError as e:
        if e.name != 'storefront':
            raise
        return 501, JSON, {"errors": [{"message": "Storefront operations are not available"}]}
    STATE['host'], STATE['base_url'] = r.host, 'http://' + r.host
    try:
        return 200, JSON, sf.handle(STATE, (s or shops)[0], r.json(), tok)
    except Exception as e:
        return 500, JSON, {"errors": [{"message": "Storefront failed: %r" % e}]}


def checkout_page(r):  # a checkout's webUrl: http://<shopDomain>/checkouts/<key>
    try:
        page = importlib.import_module('storefront').checkout_page(STATE, r.m.group(1))
    except (ImportError, AttributeError):
        page = None
    if page is None:
        raise Fail(404, 'no such checkout')
    return 200, 'text/html; charset=utf-8', page


def image(r):  # /img/<rrggbb>[_<w>x<h>].png: a solid picture of that colour
    c = bytes.fromhex(r.m.group(1))
    w, h = int(r.m.group(2) or 160), int(r.m.group(3) or 160)
    if not (0 < w <= 2000 and 0 < h <= 2000):
        raise Fail(400, 'bad size')

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    png = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress((b'\x00' + c * w) * h)) + chunk(b'IEND', b'')
    return 200, 'image/png', png


ROUTES = [(re.compile(p + '$'), m, f) for p, m, f in [
    (r'/v0\.7/storedata', 'GET', storedata), (r'/appinfo', 'GET', appinfo),
    (r'/v[12]/products', 'GET', products), (r'/v[12]/product', 'GET', product),
    (r'/v1/fetchProducts/withID', 'GET', by_ids), (r'/v1/reviews', 'GET', reviews),
    (r'/v1/login', 'POST', login), (r'/v1/register', 'POST', register), (r'/update_tags', 'GET', update_tags),
    (r'/getNotifications', 'GET', notifications), (r'/v2/get_orders', 'GET', orders), (r'/order_status', 'GET', order_status),
    (r'/deliveryslots', 'GET', slots), (r'/deliveryareas', 'GET', areas), (r'/v0\.6/pincodecheck', 'GET', pincode),
    (r'/fetch_shopify_article', 'GET', articles), (r'/cart/(.*)', 'GET', shopify_cart),
    (r'/', 'GET', kr_init), (r'/kr/cart', 'GET POST', kr_cart), (r'/api/graphql', 'POST', graphql),
    (r'/checkouts/([\w-]+)', 'GET', checkout_page),
    (r'/img/([0-9a-fA-F]{6})(?:_(\d+)x(\d+))?\.png', 'GET', image),
    (r'/(\w+)/index\.php', 'GET', kr_checkout), (r'/(\w+)/product/', 'POST', woo_add), (r'/(\w+)/cart/', 'GET', woo_cart)]]


def absolute(o, host):  # data names pictures and pages of this server by path; replies give full URLs
    if isinstance(o, dict):
        return {k: absolute(v, host) for k, v in o.items()}
    if isinstance(o, list):
        return [absolute(v, host) for v in o]
    return 'http://' + host + o if isinstance(o, str) and o.startswith('/img/') else o


class Req:
    def __init__(self, **kw):
        self.__dict__.update(kw)

    def json(self):
        b = json.loads(self.raw.decode('utf-8') or '{}')
        if not isinstance(b, dict):
            raise ValueError('a JSON object is expected')
        return b


class Handler(BaseHTTPRequestHandler):
    def parse_request(self):  # the app sends some query values unencoded: join a path split by spaces
        w = self.raw_requestline.split()
        if len(w) > 3:
            self.raw_requestline = b' '.join([w[0], b'%20'.join(w[1:-1]), w[-1]]) + b'\r\n'
        return BaseHTTPRequestHandler.parse_request(self)

    def log_message(self, *args):
        pass

    def do_GET(self):
        self.serve('GET')

    def do_POST(self):
        self.serve('POST')

    def serve(self, method):
        u = urlparse(self.path)
        n = int(self.headers.get('Content-Length') or 0)
        r = Req(method=method, q={k: v[-1] for k, v in parse_qs(u.query, keep_blank_values=True).items()}, sid=None,
                raw=self.rfile.read(n) if n else b'', headers=self.headers,
                host=self.headers.get('Host') or '127.0.0.1:%d' % self.server.server_port)
        res = 404, JSON, {"status": "error", "message": "no such path: " + u.path}
        for rx, methods, fn in ROUTES:
            r.m = rx.match(u.path)
            if r.m:
                try:
                    if method not in methods:
                        raise Fail(405, 'method not allowed')
                    with LOCK:
                        res = fn(r)
                except Fail as e:
                    res = e.code, JSON, {"status": "error", "message": e.msg}
                except (ValueError, KeyError, TypeError, AttributeError) as e:
                    res = 400, JSON, {"status": "error", "message": 'bad request: %r' % e}
                break
        code, ctype, body = (200, JSON, res) if isinstance(res, dict) else res
        if ctype == JSON:
            body = json.dumps(absolute(body, r.host))
        body = body.encode('utf-8') if isinstance(body, str) else body
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        if r.sid:
            self.send_header('Set-Cookie', 'sid=%s; Path=/' % r.sid)
        self.end_headers()
        self.wfile.write(body)


def main():
    ap = argparse.ArgumentParser(description='Stand-in for the store servers (sample stores in data/).')
    ap.add_argument('--port', type=int, default=8765, help='0 = a free port')
    ap.add_argument('--data', default=os.path.join(HERE, 'data'), help='folder of store JSON files')
    a = ap.parse_args()
    sys.dont_write_bytecode = True  # no __pycache__ in the work tree
    sys.modules.setdefault('server', sys.modules[__name__])  # storefront.py's "import server" is this module
    sys.path.insert(0, HERE)
    load(a.data)
    srv = ThreadingHTTPServer(('127.0.0.1', a.port), Handler)
    srv.daemon_threads = True
    print('listening on http://127.0.0.1:%d' % srv.server_port, flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
