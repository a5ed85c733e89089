#!/usr/bin/env python3
"""Stand-in for the operator's web sites (www.metrovalencia.es, www.fgv.es, www.emtvalencia.es),
which can't be reached from here. It answers every URL the app calls, in the formats its parsers
read, computing each answer from the request and data.json: cards, users, lines and timetables.
It listens on 127.0.0.1 only, HTTP on 80 and HTTPS on 443; start.sh and stop.sh run it."""
import html
import json
import os
import random
import ssl
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(HERE, 'data.json'), encoding='utf-8'))
STATIONS = json.load(open(os.path.join(HERE, '..', '..', 'src', 'main', 'res', 'raw', 'stations_original.json'), encoding='utf-8'))
BY_ID = {s['id']: s for s in STATIONS}
SESSIONS = {}  # session id -> {'user': email or None, 'captcha': code}
LOCK = threading.Lock()

USER_ZONE = '<title>Metrovalencia - Zona de usuario</title>'
LOGIN_FORM = '<div id="mimetrovalencia_login"><form>Usuario <input name="usuario"> Contraseña <input name="password"></form></div>'


def page(title, body):
    return '<html><head><meta charset="utf-8"><title>%s</title></head><body>%s</body></html>' % (title, body)


# -- Timetables -- #

def minutes(text):
    h, m = text.split(':')
    return int(h) * 60 + int(m)


def clock(total):
    return '%02d:%02d' % (total // 60, total % 60)


def trains(line_id, stop, towards_end, after, count):
    """Departures of one line from one station in one direction at or after a time."""
    line = DATA['lines'][line_id]
    stops = line['stops'] if towards_end else line['stops'][::-1]
    index = stops.index(stop)
    first, last = minutes(DATA['service']['first']), minutes(DATA['service']['last'])
    out = []
    start = first
    while start <= last and len(out) < count:
        t = start + index * line['minutes']
        if t >= after and index < len(stops) - 1:
            out.append({'des': BY_ID[stops[-1]]['des'], 'sal': clock(t)})
        start += line['every']
    return out


def ride(line_id, origin, dest, after):
    """First train from origin to dest on one line: (terminus name, departure, arrival, trains)."""
    stops = DATA['lines'][line_id]['stops']
    towards_end = stops.index(dest) > stops.index(origin)
    found = trains(line_id, origin, towards_end, after, 5)
    if not found:
        return None
    dep = minutes(found[0]['sal'])
    arr = dep + abs(stops.index(dest) - stops.index(origin)) * DATA['lines'][line_id]['minutes']
    return found[0]['des'], dep, arr, found


def lines_of(station):
    return [k for k, v in DATA['lines'].items() if station in v['stops']]


def route(origin, dest, after):
    zones = sorted(set(BY_ID[origin]['zonas']) | set(BY_ID[dest]['zonas']))
    answer = {'ori': origin, 'des': dest, 'tar': [], 'dur': '0', 'sal': clock(after), 'lle': clock(after), 'transbordos': []}
    if origin == dest:
        found = sorted((t for l in lines_of(origin) for end in (True, False)
                        for t in trains(l, origin, end, after, 4)), key=lambda t: minutes(t['sal']))[:8]
        if found and lines_of(origin):
            answer.update(tar=zones, sal=found[0]['sal'], lle=found[0]['sal'])
            answer['transbordos'] = [{'id': origin, 'lin_ori': lines_of(origin)[0], 'des_ori': found[0]['des'],
                                      'lle': found[0]['sal'], 'sal': found[0]['sal'], 'trenes': found}]
        return answer
    legs = []
    direct = [l for l in lines_of(origin) if dest in DATA['lines'][l]['stops']]
    if direct:
        r = ride(direct[0], origin, dest, after)
        if r:
            legs = [(direct[0], dest, r)]
    else:
        for a in lines_of(origin):
            for b in lines_of(dest):
                common = [s for s in DATA['lines'][a]['stops'] if s in DATA['lines'][b]['stops'] and s not in (origin, dest)]
                if common and not legs:
                    first = ride(a, origin, common[0], after)
                    second = first and ride(b, common[0], dest, first[2] + 1)
                    if second:
                        legs = [(a, common[0], first), (b, dest, second)]
    if not legs:
        return answer
    answer.update(tar=zones, sal=clock(legs[0][2][1]), lle=clock(legs[-1][2][2]), dur=str(legs[-1][2][2] - legs[0][2][1]))
    for n, (line_id, end, (terminus, dep, arr, found)) in enumerate(legs):
        leave = legs[n + 1][2][1] if n + 1 < len(legs) else arr
        answer['transbordos'].append({'id': end, 'lin_ori': line_id, 'des_ori': terminus, 'lle': clock(arr),
                                      'sal': clock(leave), 'trenes': found})
    return answer


# -- Captcha image: the code drawn in a small PNG -- #

DIGITS = ['01110100011001110101110011000101110', '00100011000010000100001000010001110', '01110100010000100010001000100011111',
          '11110000010000101110000010000111110', '00010001100101010010111110001000010', '11111100001111000001000011000101110',
          '00110010001000011110100011000101110', '11111000010001000100010000100001000', '01110100011000101110100011000101110',
          '01110100011000101111000010001001100']


def captcha_png(code, scale=4):
    w, h = (len(code) * 6 + 1) * scale, 9 * scale
    rows = [[(255, 255, 255)] * w for _ in range(h)]
    for i, ch in enumerate(code):
        glyph = DIGITS[int(ch)]
        for gy in range(7):
            for gx in range(5):
                if glyph[gy * 5 + gx] == '1':
                    for dy in range(scale):
                        for dx in range(scale):
                            rows[(gy + 1) * scale + dy][(i * 6 + gx + 1) * scale + dx] = (20, 20, 120)
    raw = b''.join(b'\0' + bytes(c for p in row for c in p) for row in rows)

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


# -- The sites -- #

class Site(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def log_message(self, fmt, *args):
        sys.stderr.write('site: %s %s\n' % (self.headers.get('Host', ''), fmt % args))

    def reply(self, body, kind='text/html; charset=utf-8', status=200):
        data = body if isinstance(body, bytes) else body.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(data)))
        if self.new_session:
            self.send_header('Set-Cookie', 'PHPSESSID=%s; Path=/' % self.session_id)
        self.end_headers()
        self.wfile.write(data)

    def params(self):
        url = urlsplit(self.path)
        values = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        length = int(self.headers.get('Content-Length') or 0)
        if length:
            body = self.rfile.read(length).decode('utf-8')
            values.update({k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})
        return url.path, url.query, values

    def session(self):
        cookies = dict(c.strip().split('=', 1) for c in self.headers.get('Cookie', '').split(';') if '=' in c)
        self.session_id = cookies.get('PHPSESSID')
        self.new_session = self.session_id not in SESSIONS
        if self.new_session:
            self.session_id = '%032x' % random.getrandbits(128)
            SESSIONS[self.session_id] = {'user': None, 'captcha': None}
        return SESSIONS[self.session_id]

    def do_GET(self):
        self.handle_request()

    def do_POST(self):
        self.handle_request()

    def handle_request(self):
        path, query, p = self.params()
        host = (self.headers.get('Host') or '').split(':')[0]
        with LOCK:
            s = self.session()
            if host == 'www.emtvalencia.es':
                return self.emt(path, p)
            if host == 'www.fgv.es':
                return self.secure(path, query, p, s)
            return self.metrovalencia(path, p)

    def metrovalencia(self, path, p):
        if path.endswith('w_tsc.php'):
            card = DATA['cards'].get(p.get('tsc', '')[:10])
            if not card or 'title' not in card:
                return self.reply('[]', 'application/json')
            return self.reply(json.dumps({'tipo_titulo': card['title'], 'zona': card['zone'], 'fecha_caducidad': card['expires'],
                                          'saldo': card['balance'], 'f.operacion': card['lastUse']}), 'application/json')
        if path.endswith('tools_consulta_tsc.php'):
            card = DATA['cards'].get(p.get('tsc', '')[:10])
            if not card or 'title' not in card:
                return self.reply(page('Consulta', '<p>No se han encontrado datos de la tarjeta</p>'))
            return self.reply(page('Consulta', '<p>Título: %s<br>Saldo de viajes: %s<br>Fecha de caducidad: %s</p>'
                                   % (card['title'], card['balance'], card['expires'])))
        if path.endswith('w_consulta_horarios.php'):
            if p.get('REST') == 'estaciones':
                return self.reply(json.dumps(STATIONS, ensure_ascii=False), 'application/json; charset=utf-8')
            origin, dest = int(p.get('origen', 0)), int(p.get('destino', 0))
            if origin not in BY_ID or dest not in BY_ID:
                return self.reply('[]', 'application/json')
            answer = route(origin, dest, minutes(p.get('inicio', '00:00')))
            return self.reply(json.dumps(answer, ensure_ascii=False), 'application/json; charset=utf-8')
        if path.endswith('page.php'):
            if 'page=144' in self.path:
                items = ''.join('<p>%s</p>' % html.escape(t) for t in DATA['schedule'])
                return self.reply(page('Horarios', '<div id="main"><h2>Horarios</h2>%s</div>' % items))
            items = ''.join('<p>%s</p>' % html.escape(t) for t in DATA['notices'])
            return self.reply(page('Metrovalencia', '<div id="avisos"><img src="/img/aviso.gif">%s</div>' % items))
        return self.reply(page('404', 'No encontrado'), status=404)

    def emt(self, path, p):
        number = p.get('numero', '')
        card = DATA['cards'].get(number[:10])
        if not number.isdigit() or len(number) < 10:
            text = 'El número de tarjeta debe tener 10 dígitos'
        elif not card:
            text = 'El número de tarjeta es incorrecto'
        elif 'emt' not in card:
            text = 'No se dispone de títulos en esta tarjeta'
        else:
            text = 'Le quedan %d viajes %s' % (card['emt']['trips'], card['emt']['title'])
        return self.reply(page('Saldo', '<span id="resultado_saldo" name="resultado_saldo">%s</span>' % text))

    def secure(self, path, query, p, s):
        user = DATA['users'].get(s['user']) if s['user'] else None
        if path.endswith('registro_genera_img.php'):
            s['captcha'] = '%04d' % random.randrange(10000)
            return self.reply(captcha_png(s['captcha']), 'image/png')
        if path.endswith('movimientos_tsc.php'):
            number = p.get('tsc', '')[:10]
            card = DATA['cards'].get(number)
            if not card or not (card.get('openHistory') or (user and number in user['cards'])):
                return self.reply(page('Metrovalencia', LOGIN_FORM))
            if not card.get('movements'):
                return self.reply(page('Movimientos', '<p>No se ha encontrado ningún movimiento</p>'))
            rows = ''.join('<tr>%s</tr>' % ''.join('<td>%s</td>' % html.escape(c) for c in m) for m in card['movements'])
            return self.reply(page('Movimientos', '<table><tr><th>Fecha</th><th>Zona</th><th>Operación</th><th>Estación</th></tr>%s</table>' % rows))
        action = query.split('&')[0]
        if action == 'login':
            name, password = p.get('usuario', ''), p.get('password', '')
            if not name or not password:
                return self.reply(page('Metrovalencia', '<p>Rellena todos los campos</p>' + LOGIN_FORM))
            if name not in DATA['users']:
                return self.reply(page('Metrovalencia', '<p>No se ha encontrado el usuario</p>' + LOGIN_FORM))
            if DATA['users'][name]['password'] != password:
                return self.reply(page('Metrovalencia', '<p>Usuario y contraseña incorrectos</p>' + LOGIN_FORM))
            s['user'] = name
            return self.reply(self.user_zone(name))
        if action == 'recarga':
            number = p.get('tsc', '')
            if not user:
                return self.reply(page('Metrovalencia', LOGIN_FORM))
            if user.get('personalDataNeeded'):
                return self.reply(self.user_zone(s['user']))
            if number not in user['cards']:
                return self.reply('<html><head>%s</head><body><p>Su tarjeta no está registrada</p></body></html>' % USER_ZONE)
            if DATA['cards'].get(number, {}).get('rechargeable') is False:
                return self.reply('<html><head>%s</head><body><p>Lo sentimos, no es posible realizar esta recarga</p></body></html>' % USER_ZONE)
            card = DATA['cards'][number]
            return self.reply('<html><head>%s<script src="http://www.metrovalencia.es/js/phptojs.js"></script></head><body>'
                              '<p>Se va a proceder a realizar la recarga de la tarjeta %s (%s, zona %s).</p>'
                              '<table><tr><th>Título</th><th>Importe</th></tr><tr><td>%s</td><td>%s €</td></tr></table>'
                              '</body></html>' % (USER_ZONE, number, card['title'], card['zone'], card['title'], '7,20'))
        if action == 'regTarjeta':
            number = p.get('tarjeta', '')
            if not user:
                return self.reply(page('Metrovalencia', LOGIN_FORM))
            if user.get('personalDataNeeded'):
                return self.reply(self.user_zone(s['user']))
            if number in user['cards']:
                return self.reply('<html><head>%s</head><body><p>La tarjeta ya está registrada</p></body></html>' % USER_ZONE)
            user['cards'].append(number)
            return self.reply(self.user_zone(s['user']))
        if action == 'reg':
            return self.reply(page('Registro', '<form>Email, contraseña y código</form><div class="privacidad"><p>Tus datos se '
                                   'usan solo para gestionar tu cuenta de Metrovalencia.</p></div>'))
        if action == 'endreg':
            errors = []
            if not s['captcha'] or p.get('verificacion') != s['captcha']:
                errors.append('Los caracteres no coinciden con la imagen')
            if p.get('email') in DATA['users']:
                errors.append('El email ya está registrado')
            if errors:
                return self.reply(page('Registro', ''.join('<span class="error">%s</span>' % e for e in errors)))
            DATA['users'][p['email']] = {'password': p.get('password', ''), 'cards': []}
            return self.reply(page('Registro', '<span id="spanMessageAccept">Registro completado. Revisa tu correo.</span>'))
        return self.reply(self.user_zone(s['user']) if user else page('Metrovalencia', LOGIN_FORM))

    @staticmethod
    def user_zone(name):
        user = DATA['users'][name]
        if user.get('personalDataNeeded'):
            return '<html><head>%s</head><body><fieldset><legend>Datos personales</legend></fieldset></body></html>' % USER_ZONE
        cards = ''.join('<li>%s</li>' % c for c in user['cards'])
        return '<html><head>%s</head><body><h2>Tus tarjetas registradas</h2><ul>%s</ul></body></html>' % (USER_ZONE, cards)


def main():
    cert, key = sys.argv[1], sys.argv[2]
    plain = ThreadingHTTPServer(('127.0.0.1', 80), Site)
    secure = ThreadingHTTPServer(('127.0.0.1', 443), Site)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    secure.socket = context.wrap_socket(secure.socket, server_side=True)
    threading.Thread(target=secure.serve_forever, daemon=True).start()
    plain.serve_forever()


if __name__ == '__main__':
    main()
