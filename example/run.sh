#!/usr/bin/env bash
# Starts the example headless: Equinox with the platform, the stand-ins of stubs/ and the plug-in,
# from the jars that `mvn -B verify` collected in example/target/jars. It builds nothing.
# Usage: example/run.sh <workspace folder> <project folder> [export file...]
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
jars=$here/target/jars
if [ $# -lt 2 ]; then
	echo "Usage: $0 <workspace folder> <project folder> [export file...]" >&2
	exit 2
fi
if [ ! -d "$jars" ]; then
	echo "No jars in $jars: run 'mvn -B verify' at the root first." >&2
	exit 2
fi
workspace=$(mkdir -p "$1" && cd "$1" && pwd)
shift
runtime=$here/target/runtime
mkdir -p "$runtime/configuration"

framework=
launcher=
bundles=
for jar in "$jars"/*.jar; do
	case "$(basename "$jar")" in
	org.eclipse.osgi-*) framework=$jar ;;
	org.eclipse.equinox.launcher-*) launcher=$jar ;;
	org.eclipse.equinox.common-* | org.apache.felix.scr-*) bundles="$bundles,reference:file:$jar@2:start" ;;
	org.eclipse.core.runtime-*) bundles="$bundles,reference:file:$jar@start" ;;
	*) bundles="$bundles,reference:file:$jar" ;;
	esac
done
cat > "$runtime/configuration/config.ini" <<INI
osgi.framework=file:$framework
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
INI

exec java -jar "$launcher" -install "$runtime" -configuration "$runtime/configuration" -data "$workspace" \
	-application com.e1c.langtool.stat.example.statistics -consoleLog -clean "$@"
