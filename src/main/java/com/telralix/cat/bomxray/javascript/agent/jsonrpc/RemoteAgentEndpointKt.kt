package com.telralix.cat.bomxray.javascript.agent.jsonrpc
