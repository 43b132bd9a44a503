package com.telralix.cat.bomxray.javascript.callflow.workspace
