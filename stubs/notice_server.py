"""Stand-in for the notice server (meterinfo.example, notice.example), which can't be had here.

Serves the files of a folder (default: stubs/notice) by the request's path on this machine. It also
answers requests in the proxy form (GET http://meterinfo.example/data.txt), so a program started with
-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT reads its notice from here.

Usage: python3 stubs/notice_server.py [PORT] [FOLDER]   (PORT defaults to 8080)
"""
import functools
import os
import sys
import urllib.parse
from http.server import SimpleHTTPRequestHandler, ThreadingHTTPServer


class NoticeHandler(SimpleHTTPRequestHandler):
    def translate_path(self, path):
        return super().translate_path(urllib.parse.urlsplit(path).path)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    folder = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "notice")
    handler = functools.partial(NoticeHandler, directory=folder)
    print(f"notice stand-in serving {folder} on 127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), handler).serve_forever()
