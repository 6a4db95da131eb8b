-- The XMPP server of the push (Debian's prosody), for the app and the backend stand-in, on
-- loopback only. Start: XMPP_PORT=5222 XMPP_DATA=/tmp/guiren-xmpp prosody --config <this file> -F
-- Accounts are uid@localhost, made by in-band registration (allowed from loopback only);
-- plain authentication without TLS is allowed, as nothing leaves 127.0.0.1.
run_as_root = true
pidfile = ENV_XMPP_DATA .. "/prosody.pid"
data_path = ENV_XMPP_DATA
certificates = ENV_XMPP_DATA
log = { info = "*console" }
plugin_paths = {}
modules_enabled = { "roster", "saslauth", "disco", "register", "offline", "ping" }
modules_disabled = { "s2s", "tls", "posix" }
authentication = "internal_plain"
storage = "internal"
allow_registration = true
registration_whitelist = { "127.0.0.1" }
whitelist_registration_only = true
min_seconds_between_registrations = 0
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
interfaces = { "127.0.0.1" }
c2s_ports = { tonumber(ENV_XMPP_PORT) or 5222 }
s2s_ports = {}
http_ports = {}
https_ports = {}

VirtualHost "localhost"
