-- The chat tests' XMPP server: prosody on 127.0.0.1:5222, domain "localhost", group chats on
-- "conference.localhost". Started by .ci/start-prosody, which registers the test users.
local dir = os.getenv("PROSODY_DIR") or "/tmp/pico-prosody"
data_path = dir
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster", "saslauth", "disco", "presence", "message", "iq", "ping", "vcard_legacy", "offline" }
modules_disabled = { "s2s", "http", "tls", "posix" }
authentication = "internal_plain"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
admin_socket = dir .. "/prosody.sock"
certificates = dir

VirtualHost "localhost"
Component "conference.localhost" "muc"
