-- The XMPP server of the push (Debian's prosody), for the app and the backend stand-in, on
-- loopback only. Start: XMPP_PORT=5222 XMPP_DATA=/tmp/guiren-xmpp prosody --config <this file> -F
-- Accounts are uid@localhost, made by in-band registration (allowed from loopback only);
-- The app signs in over TLS only, with the self-signed certificate localhost.crt beside this file
-- (its key localhost.key is for this stand-in alone; trust.p12 holds the certificate for a JVM's
-- javax.net.ssl.trustStore, password changeit); the backend stand-in's pusher may sign in without,
-- as it stays on 127.0.0.1.
run_as_root = true
pidfile = ENV_XMPP_DATA .. "/prosody.pid"
data_path = ENV_XMPP_DATA
ssl = { certificate = "localhost.crt", key = "localhost.key" }
log = { info = "*console" }
plugin_paths = {}
modules_enabled = { "roster", "saslauth", "tls", "disco", "register", "offline", "ping" }
modules_disabled = { "s2s", "posix" }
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
