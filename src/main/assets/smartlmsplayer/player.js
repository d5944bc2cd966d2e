/*
 * The offline SCORM player that PlayerActivity loads: initSmartLMSPlayer() takes the ids and the
 * module's path, launchPlayer() asks the Android bridge for the module (scormLoad), opens its page
 * in the frame and keeps the run-time data (cmi) that the page reads and writes through the API of
 * the launcher page. Commit hands that data on to the bridge; finishing goes to about:blank, and
 * PlayerActivity then synchronizes and goes back to the modules.
 */
var player = {settings: {}, cmi: {}, initialized: false, terminated: false, lastError: "0"};

/**
 * Each launcher page gives its standard's error codes, player.errors: for each call, the code
 * before initialization (or, for initialize, when already initialized) and the one after
 * termination; and player.errorStrings, each code's name.
 */
function misused(call) {
    if (player.initialized && !player.terminated) {
        return false;
    }
    player.lastError = player.errors[call][player.terminated ? 1 : 0];
    return true;
}

function initSmartLMSPlayer(courseId, moduleId, userId, modulePath, offline, platform) {
    player.settings = {courseId: courseId, moduleId: moduleId, userId: userId, modulePath: modulePath,
        offline: offline, platform: platform};
}

function launchPlayer() {
    Android[player.load](JSON.stringify({callback: "playerLoaded", id_module: player.settings.moduleId,
        id_course: player.settings.courseId}));
}

function playerLoaded(response) {
    if (!response.success) {
        return;
    }
    document.title = response.title;
    player.cmi = {};
    for (var key in response.initialize) {
        player.cmi[key] = String(response.initialize[key]);
    }
    var url = response.launch_url.charAt(0) === "/" ? "file://" + response.launch_url : response.launch_url;
    if (/\.pdf$/i.test(url)) {
        location.href = url;
    } else {
        document.getElementById("content").src = url;
    }
}

function playerCommitted() {
}

function playerFinished() {
    location.href = "about:blank";
}

/** Hands the run-time data on to the bridge, as a JSON string (SCORM 2004) or an object (1.2). */
function commit(finish) {
    if (misused("commit")) {
        return "false";
    }
    Android[finish ? player.finish : player.commit]("{\"callback\": \"" + (finish ? "playerFinished" : "playerCommitted")
        + "\", \"id_module\": " + player.settings.moduleId + ", \"cmi\": "
        + (player.cmiAsString ? JSON.stringify(JSON.stringify(player.cmi)) : JSON.stringify(player.cmi)) + "}");
    player.lastError = "0";
    return "true";
}

function initialize() {
    if (player.initialized) {
        player.lastError = player.errors.initialize[player.terminated ? 1 : 0];
        return "false";
    }
    player.initialized = true;
    player.lastError = "0";
    return "true";
}

function terminate() {
    if (misused("terminate")) {
        return "false";
    }
    var result = commit(true);
    player.terminated = true;
    return result;
}

function getValue(key) {
    player.lastError = "0";
    var count = /^(.*)\._count$/.exec(key);
    if (count) {
        var indexes = {};
        for (var name in player.cmi) {
            var match = name.substring(0, count[1].length + 1) === count[1] + "." && /^(\d+)\./.exec(name.substring(count[1].length + 1));
            if (match) {
                indexes[match[1]] = true;
            }
        }
        return String(Object.keys(indexes).length);
    }
    return key in player.cmi ? player.cmi[key] : "";
}

function setValue(key, value) {
    if (misused("setValue")) {
        return "false";
    }
    player.cmi[key] = String(value);
    player.lastError = "0";
    return "true";
}

function lastError() {
    return player.lastError;
}

function errorString(code) {
    return player.errorStrings[code] || "";
}

function diagnostic(code) {
    return player.errorStrings[code || player.lastError] || "";
}
