# Sourced by .ci/run and the start: points JAVA_HOME at a JDK of version 21 or newer.
for jdk in /usr/lib/jvm/*; do
    v=$("$jdk/bin/java" -version 2>&1 | sed -n 's/.*version "\([0-9]*\).*/\1/p' | head -1)
    if [ -n "$v" ] && [ "$v" -ge 21 ]; then export JAVA_HOME=$jdk; fi
done
if [ -z "$JAVA_HOME" ] || ! "$JAVA_HOME/bin/java" -version 2>&1 | grep -qE 'version "(2[1-9]|[3-9][0-9])'; then
    apt-get update -qq && apt-get install -y -qq openjdk-21-jdk-headless >/dev/null
    export JAVA_HOME=$(ls -d /usr/lib/jvm/java-21-openjdk-* | head -1)
fi
export PATH=$JAVA_HOME/bin:$PATH
